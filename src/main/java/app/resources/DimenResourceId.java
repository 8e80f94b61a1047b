/*
 * Exposes one integer resource identifier as a public compile-time constant.
 */
package app.resources;

public abstract class DimenResourceId {
    public static final int resourceId = 2131099745;

}
