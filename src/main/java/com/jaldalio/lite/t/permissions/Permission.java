/*
 * Immutable result for one permission: its name, whether it was granted, and whether a rationale
 * should be shown. The two-argument constructor sets the rationale flag to false. equals, hashCode
 * and toString all cover the three fields, so two instances with the same name but a different
 * granted or rationale value are unequal.
 */
package com.jaldalio.lite.t.permissions;

public class Permission {

    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    Permission(String name, boolean granted,
               boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale =
                shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        if (granted != that.granted) return false;
        if (shouldShowRequestPermissionRationale !=
                that.shouldShowRequestPermissionRationale) {
            return false;
        }
        // The name is compared last, and it must be non-null here and in hashCode.
        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" +
                shouldShowRequestPermissionRationale +
                '}';
    }
}
