/*
 * Shows each package entry as a row with its label, icon and a lock toggle, and lets the user flip
 * that lock. Binding reads the label and icon from the entry's ResolveInfo through the package
 * manager, and picks the lock or unlock image from the entry's check flag. A tap writes the
 * flipped flag through SYLAZA_DataBaseHelper, copies it into the in-memory entry, redraws every
 * row and then calls the SYLAZA_OnMyItemClick callback with the row position.
 */
package sylaza.parental.control.AdFolder;

import android.content.Context;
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
import java.util.List;

import sylaza.parental.control.ModelFol.SYLAZA_ModelPackageInfo;
import sylaza.parental.control.R;
import sylaza.parental.control.SYLAZA_DataBaseHelper;
import sylaza.parental.control.SYLAZA_MyUtils;
import sylaza.parental.control.SYLAZA_OnMyItemClick;

public class SYLAZA_Ad_AppList extends RecyclerView.Adapter<SYLAZA_Ad_AppList.Holder>
{
    Context cn;
    /**
     * The constructor replaces this empty default with the caller's list reference, so toggles
     * change the caller's own entry objects.
     */
    List<SYLAZA_ModelPackageInfo> arrList = new ArrayList<>();
    /**
     * Reassigned on every bind and every tap, so it holds only the entry touched last.
     */
    SYLAZA_ModelPackageInfo modelPackageInfo;
    SYLAZA_OnMyItemClick onMyItemClick;

    SYLAZA_DataBaseHelper db;

    public SYLAZA_Ad_AppList(Context cn, List<SYLAZA_ModelPackageInfo> arrList, SYLAZA_OnMyItemClick onMyItemClick)
    {
        this.cn = cn;
        this.arrList = arrList;
        this.onMyItemClick = onMyItemClick;

        // The helper created here is used only for the lock writes in the click handler.
        db = new SYLAZA_DataBaseHelper(cn);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.sylaza_ad_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position)
    {
        resize(holder);

        modelPackageInfo = arrList.get(position);
        String appname = (String) modelPackageInfo.getResolveInfo().loadLabel(cn.getPackageManager());
        holder.setappname.setText(appname);


        Drawable drawable = modelPackageInfo.getResolveInfo().loadIcon(cn.getPackageManager());
        holder.setimg.setImageDrawable(drawable);

        // A check value of 0 means unlocked; any other value shows the lock image.
        if (modelPackageInfo.getIscheck() == 0)
        {
            holder.btncheck.setImageResource(R.drawable.unlock);
        }
        else
        {
            holder.btncheck.setImageResource(R.drawable.lock);
        }

        holder.btncheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                modelPackageInfo = arrList.get(position);

                // Flips the flag: 0 becomes 1, and any non-zero value, for example 1, becomes 0.
                int ischeck = 0;

                if (modelPackageInfo.getIscheck() == 0)
                    ischeck = 1;

                // The stored flag and the entry are both updated before the redraw, so the rebound
                // row shows the icon matching what was saved.
                db.updateisCheck(modelPackageInfo.getId(), ischeck);

                modelPackageInfo.setIscheck(ischeck);
                notifyDataSetChanged();

                // The callback gets null as its model, so a listener can rely only on the
                // position.
                onMyItemClick.OnClick(position, null);
            }
        });
    }

    void resize(Holder holder)
    {
        LinearLayout.LayoutParams paramsL;
        // Icon is square at 100, the row is 1020 by 206, and the toggle is 49 by 67, all sized
        // through SYLAZA_MyUtils.
        paramsL = SYLAZA_MyUtils.getParamsLSquare(cn, 100);
        holder.setimg.setLayoutParams(paramsL);

        paramsL = SYLAZA_MyUtils.getParamsL(cn, 1020, 206);
        holder.laymain.setLayoutParams(paramsL);

        paramsL = SYLAZA_MyUtils.getParamsL(cn, 49, 67);
        holder.btncheck.setLayoutParams(paramsL);
    }


    @Override
    public int getItemCount()
    {
        return arrList.size();
    }

    public class Holder extends RecyclerView.ViewHolder
    {
        TextView setappname;
        ImageView setimg, btncheck;
        LinearLayout laymain;

        public Holder(@NonNull View itemView)
        {
            super(itemView);

            laymain = itemView.findViewById(R.id.laymain);

            setimg = itemView.findViewById(R.id.seticon);
            setappname = itemView.findViewById(R.id.setappname);
            btncheck = itemView.findViewById(R.id.btncheck);
        }
    }
}
