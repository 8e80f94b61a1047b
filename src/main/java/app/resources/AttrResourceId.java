/*
 * Exposes one integer resource identifier as a public compile-time constant.
 */
package app.resources;

public abstract class AttrResourceId {
    public static final int resourceId = 2130903449;
}
