/*
 * Adds nothing to androidx FileProvider; all behavior is inherited.
 */
package io.dcloud.gdt;

import androidx.core.content.FileProvider;

public class GdtFileProvider extends FileProvider {

}
