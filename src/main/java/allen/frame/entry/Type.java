/*
 * A serializable bean with getters and setters, so it can travel between screens in Intent extras;
 * the tests put an advert's image URL in name and the page it opens in remark.
 */
package allen.frame.entry;

import java.io.Serializable;

/** A general entry: a name with a remark, a pname, a type and a bundled resource id. */
public class Type implements Serializable {
    private String name;
    private String remark;
    private String pname;
    private String type;
    /**
     * resId has no setter: only the three-argument constructor sets it, so entries built with the
     * empty constructor keep 0.
     */
    private int resId;

    public Type() {
    }

    /** id is not kept: no caller reads it back. */
    public Type(String id, String name, int resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getResId() {
        return resId;
    }
}
