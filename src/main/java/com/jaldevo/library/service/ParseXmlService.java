package com.jaldevo.library.service;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 解析版本信息 xml：&lt;version_info&gt; 的子节点以 节点名 → 文本 的形式返回。
 */
public class ParseXmlService {

  public HashMap<String, String> parseXml(InputStream inStream) throws XmlPullParserException, IOException {
    HashMap<String, String> hashMap = new HashMap<>();
    XmlPullParser parser = Xml.newPullParser();
    parser.setInput(inStream, "UTF-8");
    int depth = -1;
    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
      if (event != XmlPullParser.START_TAG) {
        continue;
      }
      if (depth < 0) {
        if ("version_info".equals(parser.getName())) {
          depth = parser.getDepth();
        }
      } else if (parser.getDepth() == depth + 1) {
        String name = parser.getName();
        hashMap.put(name, parser.nextText().trim());
      }
    }
    return hashMap;
  }
}
