// Stand-in for the host agent's SDK: reads the folders that the rebel.xml files on a class path name.
package org.zeroturnaround.javarebel.util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.zeroturnaround.javarebel.RebelSource;

public class RebelXmlUtil {

  /** One source for each &lt;dir name="..."/&gt; of the rebel.xml files; null where there is none. */
  public static List<RebelSource> getRebelSources(ClassLoader cl) {
    try {
      Enumeration<URL> files = cl.getResources("rebel.xml");
      if (!files.hasMoreElements()) return null;
      List<RebelSource> sources = new ArrayList<RebelSource>();
      while (files.hasMoreElements()) {
        InputStream in = files.nextElement().openStream();
        try {
          NodeList dirs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("dir");
          for (int i = 0; i < dirs.getLength(); i++) {
            sources.add(new RebelSource(new File(((Element) dirs.item(i)).getAttribute("name"))));
          }
        } finally {
          in.close();
        }
      }
      return sources;
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read rebel.xml", e);
    }
  }
}
