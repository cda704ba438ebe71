// Stand-in for the hybrid-app host's native drawable object (a native view known by uuid).
package io.dcloud.common.DHInterface;

public interface INativeBitmap {
}
