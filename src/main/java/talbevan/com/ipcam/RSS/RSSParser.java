/*
 * Builds RSSItem records from an XML feed as SAX events arrive, filling one record for each item
 * element and appending it to a list the caller owns. startElement opens an item or picks the
 * field that the next text belongs to. characters gathers that text into a buffer, and endElement
 * copies the buffer into the field chosen by its position in the tag table. The handlers share
 * currentitem, currentindex, isParsing and builder, so they rely on the order in which a SAX
 * parser calls them. Tag names are compared ignoring case, and elements not in the table are
 * skipped.
 */
package talbevan.com.ipcam.RSS;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSParser extends DefaultHandler{
    /**
     * Marks the start and end of one record. It is matched against localName ignoring case, so
     * "ITEM" also counts.
     */
    private static final String TAG_ITEM="item";

    /**
     * Each tag's position in this array is its case number in endElement, so adding, removing or
     * reordering a tag needs the same change in the switch. For example, "StreamingUrl" sits at
     * index 58 and fills STREAMING_URL.
     */
    private static final String[] xmltags ={"Brand"
                                      ,"Name"
                                      ,"Mjeg"
                                      ,"Jpeg"
                                      ,"Left"
                                      ,"Right"
                                      ,"Up"
                                      ,"Down"
                                      ,"ZoomIn"
                                      ,"ZoomOut"
                                      ,"Preset1"
                                      ,"Preset2"
                                      ,"Preset3"
                                      ,"Preset4"
                                      ,"Preset5"
                                      ,"Preset6"
                                      ,"Preset7"
                                      ,"Preset8"
                                      ,"FocusAuto"
                                      ,"FocusPlus"
                                      ,"FocusMinus"
                                      ,"BrightPlus"
                                      ,"BrightMinus"
                                      ,"LightOn"
                                      ,"LightOff"
                                      ,"ScanHorz"
                                      ,"ScanVert"
                                      ,"Home"
                                      ,"ForceUpdate"
                                      ,"AudioID"
                                      ,"AudioURL"
                                      ,"UpdatedDate"
                                      ,"Custom_1"
                                      ,"Custom_2"
                                      ,"Custom_3"
                                      ,"Custom_4"
                                      ,"Custom_5"
                                      ,"Custom_6"
                                      ,"Custom_7"
                                      ,"Custom_8"
                                      ,"Custom_9"
                                      ,"Custom_10"
                                      ,"Custom_1Name"
                                      ,"Custom_2Name"
                                      ,"Custom_3Name"
                                      ,"Custom_4Name"
                                      ,"Custom_5Name"
                                      ,"Custom_6Name"
                                      ,"Custom_7Name"
                                      ,"Custom_8Name"
                                      ,"Custom_9Name"
                                      ,"Custom_10Name"
                                      ,"PrivacyOn"
                                      ,"PrivacyOff"
                                      ,"RebootCam"
                                      ,"AlarmOn"
                                      ,"AudioCodec"
                                        ,"ModelType"
                                        ,"StreamingUrl"};
    /**
     * The record being filled. It is null until the first item opens, and endElement reads it only
     * while isParsing is true, so field tags before any item never touch it.
     */
    private RSSItem currentitem=null;
    /**
     * The list is stored as given and filled in place, so the caller sees each item as it is
     * added.
     */
    private ArrayList<RSSItem> itemarray=null;

    /**
     * Table index of the field whose text is being read, or -1 when the current element is an item
     * tag or a tag not in the table. Only the next start tag replaces it; an end tag does not
     * clear it.
     */
    private int currentindex=-1;
    /**
     * True from an item's start tag to its end tag; text and end tags outside that span are
     * ignored.
     */
    private boolean isParsing=false;

    /**
     * Holds the text for the current field. An unknown tag sets it to null and a known tag
     * replaces it with a fresh one, so text never carries over between fields.
     */
    private StringBuilder builder=new StringBuilder();

    /**
     * The list must be non-null, because startElement adds to it at each item tag.
     */
    public RSSParser(ArrayList<RSSItem> itemarray){
        super();
        this.itemarray=itemarray;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one element's text across several calls, so text is appended rather than
        // assigned. The null check matters because an unknown tag sets builder to null while
        // isParsing stays true.
        if(isParsing && (-1!=currentindex) && (null!=builder)){
            builder.append(ch, start, length);
        }
    }

    /**
     * Reads localName, which SAX parsers fill in when namespace processing is on; if it is empty,
     * no tag matches.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // A new record is added to the list before its fields are read, so a parse that stops
        // partway still leaves the partial item in the list.
        if(localName.equalsIgnoreCase(TAG_ITEM)){
            currentitem=new RSSItem();
            // Reset so that text directly inside the item tag is not stored in any field.
            currentindex=-1;
            isParsing=true;
            itemarray.add(currentitem);
        }else{
            // Any other tag, known or not, replaces the field index. For example, "zoomin" matches
            // "ZoomIn" at index 8, and an unknown tag gives -1.
            currentindex=itemIndexFromString(localName);
            builder=null;
            if(-1!=currentindex){
                builder=new StringBuilder();
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        // Closing the item only stops collection, because the record is already in the list.
        if(localName.equalsIgnoreCase(TAG_ITEM)){
            isParsing=false;
        }else if((currentindex!=-1) && isParsing){
            // Trace for <item><Name>Cam</Name></item>: the Name start tag sets index 1 and a new
            // buffer, characters adds "Cam", and the Name end tag reaches case 1, which sets Name
            // to "Cam".
            switch(currentindex){
               case 0: {currentitem.Brand = builder.toString(); break;}
               case 1: {currentitem.Name = builder.toString();break;}
               case 2: {currentitem.Mjeg = builder.toString();break;}
               case 3: {currentitem.Jpeg = builder.toString();break;}
               case 4: {currentitem.Left = builder.toString();break;}
               case 5: {currentitem.Right = builder.toString();break;}
               case 6: {currentitem.Up = builder.toString();break;}
               case 7: {currentitem.Down = builder.toString();break;}
               case 8: {currentitem.ZoomIn = builder.toString();break;}
               case 9: {currentitem.ZoomOut = builder.toString();break;}
               case 10: {currentitem.Preset1 = builder.toString();break;}
               case 11: {currentitem.Preset2 = builder.toString();break;}
               case 12: {currentitem.Preset3 = builder.toString();break;}
               case 13: {currentitem.Preset4 = builder.toString();break;}
               case 14: {currentitem.Preset5 = builder.toString();break;}
               case 15: {currentitem.Preset6 = builder.toString();break;}
               case 16: {currentitem.Preset7 = builder.toString();break;}
               case 17: {currentitem.Preset8 = builder.toString();break;}
               case 18: {currentitem.FocusAuto = builder.toString();break;}
               case 19: {currentitem.FocusPlus = builder.toString();break;}
               case 20: {currentitem.FocusMinus = builder.toString();break;}
               case 21: {currentitem.BrightPlus = builder.toString();break;}
               case 22: {currentitem.BrightMinus = builder.toString();break;}
               case 23: {currentitem.LightOn = builder.toString();break;}
               case 24: {currentitem.LightOff = builder.toString();break;}
               case 25: {currentitem.ScanHorz = builder.toString();break;}
               case 26: {currentitem.ScanVert = builder.toString();break;}
               case 27: {currentitem.Home = builder.toString();break;}
               case 28: {currentitem.ForceUpdate = builder.toString();break;}
               case 29: {currentitem.AudioID = builder.toString();break;}
               case 30: {currentitem.AudioURL = builder.toString();break;}
               case 31: {currentitem.UpdatedDate = builder.toString();break;}
               case 32: {currentitem.CUSTOM_1 = builder.toString();break;}
               case 33: {currentitem.CUSTOM_2 = builder.toString();break;}
               case 34: {currentitem.CUSTOM_3 = builder.toString();break;}
               case 35: {currentitem.CUSTOM_4 = builder.toString();break;}
               case 36: {currentitem.CUSTOM_5 = builder.toString();break;}
               case 37: {currentitem.CUSTOM_6 = builder.toString();break;}
               case 38: {currentitem.CUSTOM_7 = builder.toString();break;}
               case 39: {currentitem.CUSTOM_8 = builder.toString();break;}
               case 40: {currentitem.CUSTOM_9 = builder.toString();break;}
               case 41: {currentitem.CUSTOM_10 = builder.toString();break;}
               case 42: {currentitem.CUSTOM_1NAME = builder.toString();break;}
               case 43: {currentitem.CUSTOM_2NAME = builder.toString();break;}
               case 44: {currentitem.CUSTOM_3NAME = builder.toString();break;}
               case 45: {currentitem.CUSTOM_4NAME = builder.toString();break;}
               case 46: {currentitem.CUSTOM_5NAME = builder.toString();break;}
               case 47: {currentitem.CUSTOM_6NAME = builder.toString();break;}
               case 48: {currentitem.CUSTOM_7NAME = builder.toString();break;}
               case 49: {currentitem.CUSTOM_8NAME = builder.toString();break;}
               case 50: {currentitem.CUSTOM_9NAME = builder.toString();break;}
               case 51: {currentitem.CUSTOM_10NAME = builder.toString();break;}
               case 52: {currentitem.PRIVACY_ON = builder.toString();break;}
               case 53: {currentitem.PRIVACY_OFF = builder.toString();break;}
               case 54: {currentitem.REBOOT_CAM = builder.toString();break;}
               case 55: {currentitem.ALARM_ON = builder.toString();break;}
               case 56: {currentitem.AudioCodec = builder.toString();break;}
                case 57: {currentitem.MODEL_TYPE = builder.toString();break;}
                case 58: {currentitem.STREAMING_URL = builder.toString();break;}
            }
        }
    }

    /**
     * Scans the table from the start and returns the first index whose tag equals tagname ignoring
     * case, or -1 if none does. For example, "PRIVACYOFF" returns 53 and "foo" returns -1.
     */
    private int itemIndexFromString(String tagname){
        int itemindex=-1;
        for(int index=0;index<xmltags.length;++index){
            if(tagname.equalsIgnoreCase(xmltags[index])){
                itemindex=index;
                break;
            }
        }
        return itemindex;
    }


}
