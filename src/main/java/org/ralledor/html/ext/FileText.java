/*
 * Text element whose content is read from the named file when it is constructed; read failures
 * propagate.
 */
package org.ralledor.html.ext;

import org.ralledor.utils.FileUtils;

public class FileText extends Text {
	
	public FileText(String textFileName) throws Throwable{
		super(FileUtils.readTextFile(textFileName));
	}
}
