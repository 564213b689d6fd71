package sylaza.parental.control.ModelFol;

import android.content.pm.ResolveInfo;

/** A row of parentcontrol: its id, the launcher app it stands for and its lock (1 locked, 0 not). */
public class SYLAZA_ModelPackageInfo {
    private int id;
    private ResolveInfo resolveInfo;
    private int ischeck;

    public SYLAZA_ModelPackageInfo(int id, ResolveInfo resolveInfo, int ischeck) {
        this.id = id;
        this.resolveInfo = resolveInfo;
        this.ischeck = ischeck;
    }

    public int getId() {
        return id;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public int getIscheck() {
        return ischeck;
    }

    public void setIscheck(int ischeck) {
        this.ischeck = ischeck;
    }
}
