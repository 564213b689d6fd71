/*
 * Lists pending app requests, each read here only for its package name, and passes allow or deny
 * taps to the caller. Binding resolves the package's label and icon through the package manager.
 * When the package is not installed, the label falls back to "Unknown" and the icon is left unset.
 * Both buttons hand the tapped position and its request object to the OnMyItemclickReq callback.
 * The adapter itself never changes arrayList.
 */
package sylaza.parental.control.AdFolder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sylaza.parental.control.ModelFol.SYLAZA_ModelReq;
import sylaza.parental.control.R;
import sylaza.parental.control.SYLAZA_MyUtils;

public class SYLAZA_Ad_Request extends RecyclerView.Adapter<SYLAZA_Ad_Request.Holder>
{
    Context cn;
    ArrayList<SYLAZA_ModelReq> arrayList = new ArrayList<>();
    OnMyItemclickReq onMyItemclickReq;

    public SYLAZA_Ad_Request(Context cn, ArrayList<SYLAZA_ModelReq> arrayList, OnMyItemclickReq onMyItemclickReq)
    {
        this.cn = cn;
        this.arrayList = arrayList;
        this.onMyItemclickReq = onMyItemclickReq;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.sylaza_ad_request, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position)
    {
        resize(holder);

        String packagename = arrayList.get(position).getPackagename();
        // Kept as the label when the lookup below throws NameNotFoundException, and then used in
        // both text views.
        String appname = "Unknown";

        try
        {
            appname = (String) cn.getPackageManager().getApplicationLabel(cn.getPackageManager().getApplicationInfo(packagename, 0));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // The icon lookup has its own try. If it fails, seticon keeps whatever drawable the
        // recycled holder last showed, or the layout's own image.
        try
        {
            Drawable appicon = cn.getPackageManager().getApplicationIcon(packagename);
            holder.seticon.setImageDrawable(appicon);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        holder.setappname.setText(appname);
        // For a label "Chess" the detail line reads "Your child want to use Chess app".
        holder.setappnamedetail.setText("Your child want to use " + appname + " app");

        holder.btndeny.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The request is read from the list when the button is tapped, using the position
                // captured when the row was bound.
                onMyItemclickReq.onDeny(position, arrayList.get(position));
            }
        });

        holder.btnallow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onMyItemclickReq.onAllow(position, arrayList.get(position));
            }
        });

    }

    void resize(Holder holder)
    {
        LinearLayout.LayoutParams paramsL;
        paramsL = SYLAZA_MyUtils.getParamsLSquare(cn, 100);
        holder.seticon.setLayoutParams(paramsL);

        // Request rows are 1000 by 250, a different size from the rows in SYLAZA_Ad_AppList.
        paramsL = SYLAZA_MyUtils.getParamsL(cn, 1000, 250);
        holder.laymain.setLayoutParams(paramsL);

        // One params object is shared by allow and deny, so both buttons get the same 179 by 70
        // size.
        paramsL = SYLAZA_MyUtils.getParamsL(cn, 179, 70);
        holder.btnallow.setLayoutParams(paramsL);
        holder.btndeny.setLayoutParams(paramsL);
    }

    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }

    /**
     * Both methods receive the row position and the request read from arrayList at that position
     * when its button is tapped.
     */
    public interface OnMyItemclickReq
    {
        void onAllow(int position, SYLAZA_ModelReq modelReq);

        void onDeny(int position, SYLAZA_ModelReq modelReq);
    }

    public class Holder extends RecyclerView.ViewHolder
    {
        ImageView seticon;
        TextView setappname, setappnamedetail;
        LinearLayout laymain;
        ImageView btnallow, btndeny;

        public Holder(@NonNull View itemView)
        {
            super(itemView);
            setappname = itemView.findViewById(R.id.setappname);
            setappnamedetail = itemView.findViewById(R.id.setappnamedetail);
            btnallow = itemView.findViewById(R.id.btnallow);
            btndeny = itemView.findViewById(R.id.btndeny);
            seticon = itemView.findViewById(R.id.seticon);
            laymain = itemView.findViewById(R.id.laymain);
        }
    }
}
