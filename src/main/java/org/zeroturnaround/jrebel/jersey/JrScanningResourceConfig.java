/*
 * Lets callers obtain the Scanner held by a scanning resource configuration.
 */
package org.zeroturnaround.jrebel.jersey;

import com.sun.jersey.core.spi.scanning.Scanner;

public interface JrScanningResourceConfig {

	Scanner getScanner();

}
