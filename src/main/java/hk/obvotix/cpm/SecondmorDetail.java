/*
 * Shows the detail of one record, whose reference comes from the "ref" intent extra. onCreate
 * starts InitTask, whose background step downloadXML fetches an XML feed for that reference,
 * parses it and fills the shared dDetail array and lastCount. onPostExecute then runs on the main
 * thread, copies the fields into text views with fallback text for empty ones, and swaps the
 * loading layout for the detail or the no-record layout. If the download fails, it calls
 * Dialog.connectionFailed and leaves the layouts as they are.
 */
package hk.obvotix.cpm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SecondmorDetail extends AppCompatActivity {

    private String pRef;

    private Activity activity;
    private InitTask initTask;
    private String[] dDetail;

    /**
     * Size of dDetail; the index constants below run from 0 to 13, one slot each.
     */
    final int detailFieldCount = 14;

    /**
     * Slot indexes into dDetail. Each is filled by the XML tag of the matching name, except that
     * the tag "address" fills kName_Eaddress.
     */
    final int kName_Ref =0;
    final int kName_Mem_no =1;
    final int kName_Input =2;
    final int kName_Idate =3;
    final int kName_District =4;
    final int kName_Building =5;
    final int kName_Cbuilding =6;
    final int kName_Caddress =7;
    final int kName_Eaddress =8;
    final int kName_Estname =9;
    final int kName_Mortgagee =10;
    final int kName_Usage =11;
    final int kName_Price =12;
    final int kName_Remark =13;

    /**
     * Number of item elements in the last response; each download resets it to 0 first, and 0
     * selects the no-record layout.
     */
    int lastCount=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secondmordetail);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            pRef = b.getString("ref");
        }
        activity = this;
        // The download runs off the main thread; onPostExecute reads the results only after
        // doInBackground has returned.
        initTask = new InitTask();
        initTask.execute(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows r, or the fallback d when r is empty. r must not be null, which downloadXML ensures by
     * filling missing slots with "". The two setters below behave the same way.
     */
    public void setHeaderTextView(int iResourceID, String r, String d){
        TextView t = findViewById(iResourceID);
        t.setText(r.length()==0?d:r);
    }

    public void setDetailTextViewMultiLine(int iResourceID, String r, String d){
        TextView t = findViewById(iResourceID);
        t.setText(r.length()==0?d:r);
    }

    public void setDetailTextView(int iResourceID, String r, String d){
        TextView t = findViewById(iResourceID);
        t.setText(r.length()==0?d:r);
    }

    public boolean downloadXML() {
        lastCount = 0;

        try {
            URL  url  = new URL("https://listings.example/rss/secondmor_detail.php?"+Utils.getDeviceInfoUrl(activity)+"&ref="+pRef);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPE declarations so no external entities are resolved
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db  = dbf.newDocumentBuilder();
            Document doc;
            // try-with-resources closes the network stream whether parsing succeeds or throws.
            try (InputStream in = url.openStream()) {
                doc = db.parse(new InputSource(in));
            }
            // Normalizing merges adjacent text nodes, so getFirstChild below returns an element's
            // whole text as one node.
            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("item");
            lastCount = nodeList.getLength();

            // One array serves all items, so each item writes into the same slots; with two items,
            // the later one overwrites the earlier one's value for every tag it carries.
            dDetail = new String[detailFieldCount];

            for (int s = 0; s < lastCount; s++) {
                Node itemNode = nodeList.item(s);
                NodeList childList = itemNode.getChildNodes();
                for (int i2=0;i2<childList.getLength();i2++){
                    Node n = childList.item(i2);
                    String handleTagName = n.getNodeName();          // handle tag name
                    // An element with no text has no first child; it is skipped like a missing
                    // tag, so its field shows the fallback.
                    if (n.getFirstChild() == null) continue;
                    // Tag names compare case-insensitively, so "REF" and "ref" fill the same slot.
                    if (handleTagName.equalsIgnoreCase("ref")) {
                        dDetail[kName_Ref] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("mem_no")) {
                        dDetail[kName_Mem_no] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("input")) {
                        dDetail[kName_Input] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("idate")) {
                        dDetail[kName_Idate] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("usage")) {
                        dDetail[kName_Usage] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("district")) {
                        dDetail[kName_District] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("building")) {
                        dDetail[kName_Building] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("cbuilding")) {
                        dDetail[kName_Cbuilding] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("caddress")) {
                        dDetail[kName_Caddress] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("address")) {
                        dDetail[kName_Eaddress] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("price")) {
                        dDetail[kName_Price] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("mortgagee")) {
                        dDetail[kName_Mortgagee] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("remark")) {
                        dDetail[kName_Remark] = n.getFirstChild().getNodeValue().trim();
                    } else if (handleTagName.equalsIgnoreCase("estname")) {
                        dDetail[kName_Estname] = n.getFirstChild().getNodeValue().trim();
                    }
                }
            }
            // Tags missing from the response become "", so the setters can call length() without a
            // null check.
            for (int i=0;i<detailFieldCount;i++){
                if (dDetail[i]==null){
                    dDetail[i] = "";
                }
            }
            return true;
        } catch (Exception e) {
            System.out.println("XML Pasing Excpetion = " + e);
            return false;
        }
    }


    protected class InitTask extends AsyncTask<Context, Integer, String> {

        @Override
        protected String doInBackground(Context... params) {
            // The boolean from downloadXML becomes one of two fixed strings, which onPostExecute
            // compares.
            if (downloadXML()){
                return "COMPLETE";
            }else{
                return "XMLERROR";
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // String literals are interned, so == matches the same "XMLERROR" constant that
            // doInBackground returns.
            if (result=="XMLERROR") {
                Dialog.connectionFailed(activity);
                // the detail fields are incomplete after a failed download
                return;
            }
            // The first header line prefers cbuilding and falls back to caddress, showing "--"
            // when both are empty; the second line does the same with building and address but
            // falls back to blank.
            if (dDetail[kName_Cbuilding].length()!=0){
                setHeaderTextView(R.id.textHeaderLine1, dDetail[kName_Cbuilding],"--");
            }else {
                setHeaderTextView(R.id.textHeaderLine1, dDetail[kName_Caddress],"--");
            }
            if (dDetail[kName_Building].length()!=0){
                setHeaderTextView(R.id.textHeaderLine2, dDetail[kName_Building],"");
            }else {
                setHeaderTextView(R.id.textHeaderLine2, dDetail[kName_Eaddress],"");
            }
            setDetailTextView(R.id.textInput, dDetail[kName_Input],"--");
            setDetailTextView(R.id.textDistrict, dDetail[kName_District],"--");
            setDetailTextViewMultiLine(R.id.textCaddress, dDetail[kName_Caddress],"--");
            setDetailTextViewMultiLine(R.id.textEaddress, dDetail[kName_Eaddress],"--");
            setDetailTextView(R.id.textMem_no, dDetail[kName_Mem_no],"--");
            setDetailTextView(R.id.textIdate, dDetail[kName_Idate],"--");
            setDetailTextView(R.id.textUsage, dDetail[kName_Usage],"--");
            setDetailTextView(R.id.textEstname, dDetail[kName_Estname],"--");
            setDetailTextView(R.id.textMortgagee, dDetail[kName_Mortgagee],"--");
            setDetailTextView(R.id.textPrice, dDetail[kName_Price],"--");
            setDetailTextView(R.id.textRemark, dDetail[kName_Remark],"--");
            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            // With no items every slot is "", so the fields above already show their fallbacks
            // while the no-record layout is shown.
            if (lastCount==0){
                findViewById(R.id.layoutNoRecord).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.layoutMain).setVisibility(View.VISIBLE);
            }
        }

    }
}
