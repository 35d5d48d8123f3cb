package app.util;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XmlUtils {

    /**
     * Gets integer value from xml node.
     *
     * @param node the xml node.
     * @param key  the value key.
     * @return the integer value associated with the key.
     */
    public static Integer getInteger(Element node, String key) {
        Node valueNode = findValueNode(node, key);
        if (valueNode != null) {
            // The first child's text is parsed, and non-numeric text throws NumberFormatException.
            return Integer.parseInt(valueNode.getChildNodes().item(0).getNodeValue());
        }

        return null;
    }

    /**
     * Expects <key> elements, each followed by a sibling value element. getElementsByTagName
     * searches all descendants, so the first matching key at any depth wins, compared ignoring
     * case.
     */
    public static Node findValueNode(Element node, String key) {
        NodeList keys = node.getElementsByTagName("key");
        if (keys == null) return null;

        for (int i = 0; i < keys.getLength(); i++) {
            Element keyRect = (Element) keys.item(i);
            // Each key needs a text child. An empty <key/> makes item(0) null, and this throws.
            String val = keyRect.getChildNodes().item(0).getNodeValue();
            if (val.equalsIgnoreCase(key)) {
                Node valueNode = keyRect.getNextSibling();
                // Skips one whitespace text node between the key and its value, but no more than
                // one non-element sibling.
                if (valueNode.getNodeType() != Node.ELEMENT_NODE)
                    valueNode = valueNode.getNextSibling();

                return valueNode;
            }
        }

        return null;
    }

    /**
     * Gets text value from xml node.
     *
     * @param node the xml node.
     * @param key  the value key.
     * @return the text value associated with the key.
     */
    public static String getText(Element node, String key) {
        Node valueNode = findValueNode(node, key);
        if (valueNode != null) {
            return valueNode.getChildNodes().item(0).getNodeValue();
        }

        return null;
    }

    /**
     * Loads xml data.
     *
     * @param context  the application context.
     * @param fileName the name of the file to load.
     * @return the xml document object.
     */
    public static Document loadXml(Context context, String fileName) {
        try (InputStream dataSource = context.getAssets().open(fileName)) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            return db.parse(dataSource);
        } catch (Exception e) { e.printStackTrace(); }

        // Any failure to open or parse is printed, and null is returned.
        return null;
    }
}
