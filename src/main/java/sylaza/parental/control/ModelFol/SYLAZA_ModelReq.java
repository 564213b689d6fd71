package sylaza.parental.control.ModelFol;

/** A row of childrequest: a child's request to use a locked app, and when it was made. */
public class SYLAZA_ModelReq {
    private int id;
    private String packagename;
    private String time;

    public SYLAZA_ModelReq(int id, String packagename, String time) {
        this.id = id;
        this.packagename = packagename;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getPackagename() {
        return packagename;
    }
}
