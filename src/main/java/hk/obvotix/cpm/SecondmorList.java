/*
 * Shows the results of a property search as a list that loads 20 records at a time from a remote
 * XML endpoint and fetches more as the user scrolls. onCreate reads the district, usage and
 * building criteria from the intent extras, works out column widths, then starts InitTask to build
 * the query and download the first page. downloadXML parses one page into the per-page d* arrays,
 * and appendRecord moves them into the parallel m* lists and advances recordStart. ListAdapter
 * asks for later pages through the same two methods, and getView reads the m* lists by row
 * position. Tapping a row opens SecondmorDetail with that row's ref.
 */
package hk.obvotix.cpm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SecondmorList extends AppCompatActivity {
    /**
     * Eight parallel lists, one entry per loaded record; appendRecord adds to all eight in one
     * step, so one index names the same record in each list and matches its list row position.
     */
    ArrayList<String> mRef = new ArrayList<String>();
    ArrayList<String> mInput = new ArrayList<String>();
    ArrayList<String> mDistrict = new ArrayList<String>();
    ArrayList<String> mAddress = new ArrayList<String>();
    ArrayList<String> mFloor = new ArrayList<String>();
    ArrayList<String> mBlock_no = new ArrayList<String>();
    ArrayList<String> mPrice = new ArrayList<String>();
    ArrayList<String> mRemark = new ArrayList<String>();
    /**
     * Offset sent as &start on the next download; it equals the number of records appended so far.
     */
    int recordStart = 0;
    /**
     * Page size sent as &count; getPendingView also compares lastCount with it to decide whether
     * to show the loading row.
     */
    final int recordCount = 20;
    /**
     * Number of result elements in the latest download; reset to 0 when a download starts and left
     * at 0 when one fails, so a failed page appends nothing.
     */
    int lastCount = 0;
    ListView lv;

    private InitTask initTask;

    private String searchInfoDistrict;
    private int searchInfoUsage;
    private String searchInfoBuilding;
    private String queryString;
    private Activity activity;

    /**
     * Per-page buffers sized to lastCount; a field missing from a record stays null here, and
     * appendRecord sets the arrays back to null after copying.
     */
    private String[] dRef, dInput, dDistrict, dAddress, dFloor, dBlock_no, dPrice, dRemark;

    /**
     * Column widths in dp; getView multiplies them by scale to get pixels.
     */
    private int inputWidth, addressWidth, floorWidth, blocknoWidth, priceWidth, remarkWidth, lineWidth;
    private float scale;
    private LayoutInflater inflater=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secondmorlist);
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            searchInfoDistrict = extras.getString("district");
            // Without a usage extra this is -1, which matches no case in createQueryString, so no
            // &t parameter is sent.
            searchInfoUsage = extras.getInt("usage",-1);
            searchInfoBuilding = extras.getString("building");
        }

        scale = getResources().getDisplayMetrics().density;
        // Converts the pixel width to dp; e.g. 1080 px at density 3.0 gives 360 dp, so lineWidth
        // is 320, addressWidth 220, floor, block and price 80 each (integer 320*25/100) and remark
        // 320.
        int screenWidth = (int)(Utils.getDisplayWidth(SecondmorList.this)/scale);
        lv = findViewById(android.R.id.list);
        lineWidth = screenWidth - 40;
        inputWidth = 100;
        addressWidth = lineWidth-inputWidth;
        floorWidth = Math.round(lineWidth*25/100);
        blocknoWidth = Math.round(lineWidth*25/100);
        priceWidth = Math.round(lineWidth*25/100);
        remarkWidth = Math.round(lineWidth);

        activity = this;
        initTask= new InitTask();
        initTask.execute(SecondmorList.this);
    }

    @Override
    public void onDestroy()
    {
        lv.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Builds the criteria suffix that downloadXML appends to the URL, so it has to run before the
     * first download; e.g. district "HK", usage 1 and building "abc def" give
     * "&d=HK&t=C&b=abc+def". The district value is inserted without encoding.
     */
    public void createQueryString() {
        // Generate query criteria
        queryString = "&d="+ searchInfoDistrict;
        switch(searchInfoUsage){
            case 0:
                queryString += "&t=R";
                break;
            case 1:
                queryString += "&t=C";
                break;
            case 2:
                queryString += "&t=O";
                break;
            case 3:
                queryString += "&t=I";
                break;
            case 4:
                queryString += "&t=P";
                break;
        }

        // An empty building text adds no &b parameter.
        if(searchInfoBuilding.length()>0){
            try {
                queryString += "&b=" + URLEncoder.encode(searchInfoBuilding, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one page and fills the d* arrays; returns false and leaves lastCount 0 if the
     * request, the parse or any field conversion throws.
     */
    public boolean downloadXML(int start, int count) {
        boolean returnStatus = true;
        lastCount = 0;
        try {
            URL url = new URL("https://app.property.hk/cpm/rss/secondmor_search.php?os=android&agtcode="+getResources().getString(R.string.app_agtcode) + queryString + "&start="+start+"&count="+count);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;
            // try-with-resources closes the network stream once parsing ends, also when the parse
            // throws.
            try (InputStream in = url.openStream()) {
                doc = db.parse(new InputSource(in));
            }
            doc.getDocumentElement().normalize();
            // Each result element is one record; its child element names pick the field, matched
            // without regard to case, and unknown names are ignored.
            NodeList itemNodes = doc.getElementsByTagName("result");
            lastCount = itemNodes.getLength();
            dRef = new String[lastCount];
            dInput = new String[lastCount];
            dDistrict = new String[lastCount];
            dAddress = new String[lastCount];
            dFloor = new String[lastCount];
            dBlock_no = new String[lastCount];
            dPrice = new String[lastCount];
            dRemark = new String[lastCount];

            Node itemNode;
            NodeList childNodes;
            // Formats the price with a dollar sign and thousands separators and no decimals; e.g.
            // 1250 becomes "$1,250" followed by 萬.
            DecimalFormat myFormat = new DecimalFormat("$#,##0");

            for (int i = 0; i < lastCount; i++) {
                itemNode = itemNodes.item(i);
                childNodes = itemNode.getChildNodes();

                for (int k = 0; k < childNodes.getLength(); k++) {
                    Node child = childNodes.item(k);
                    String name = child.getNodeName();
                    // An element with no text content has no first child; it is skipped like a
                    // missing field.
                    if (child.getFirstChild() == null) continue;
                    if (name.equalsIgnoreCase("ref")) {
                        dRef[i] = child.getFirstChild().getNodeValue().trim();
                    } else if (name.equalsIgnoreCase("remark")) {
                        dRemark[i] = child.getFirstChild().getNodeValue().trim();
                    } else if (name.equalsIgnoreCase("input")) {
                        dInput[i] = child.getFirstChild().getNodeValue().trim();
                    } else if (name.equalsIgnoreCase("district")) {
                        dDistrict[i] = child.getFirstChild().getNodeValue().trim();
                    } else if (name.equalsIgnoreCase("address")) {
                        dAddress[i] = child.getFirstChild().getNodeValue().trim();
                    } else if (name.equalsIgnoreCase("price")) { // convert price number into currency number
                        // A price that is not a number throws here, which fails the whole page
                        // through the catch below.
                        Double price = Double.parseDouble(child.getFirstChild().getNodeValue().trim());
                        dPrice[i] = myFormat.format(price) + "萬";
                    }  else if (name.equalsIgnoreCase("floor")) {
                        dFloor[i] = child.getFirstChild().getNodeValue().trim();
                    } else if (name.equalsIgnoreCase("block_no")) {
                        dBlock_no[i] = child.getFirstChild().getNodeValue().trim();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("XML Pasing Excpetion = " + e);
            returnStatus = false;
            // Zeroing the count keeps appendRecord and the callers from using arrays that were
            // only partly filled before the exception.
            lastCount = 0;
        }

        return returnStatus;
    }

    /**
     * Must follow a successful downloadXML, because it nulls the d* arrays when done. Missing ref
     * and district become "" and other missing fields become "--", so every m* list grows by
     * exactly lastCount.
     */
    public void appendRecord(){
        for (int i = 0; i < lastCount; i++) {
            if (dRef[i] != null) {mRef.add(dRef[i]);} else {mRef.add("");}
            if (dDistrict[i] != null) {mDistrict.add(dDistrict[i]);} else {mDistrict.add("");}
            if (dAddress[i] != null) {mAddress.add(dAddress[i]);} else {mAddress.add("--");}
            if (dPrice[i] != null) {mPrice.add(dPrice[i]);} else {mPrice.add("--");}
            if (dFloor[i] != null) {mFloor.add(dFloor[i]);} else {mFloor.add("--");}
            if (dBlock_no[i] != null) {mBlock_no.add(dBlock_no[i]);} else {mBlock_no.add("--");}
            if (dInput[i] != null) {mInput.add(dInput[i]);} else {mInput.add("--");}
            if (dRemark[i] != null) {mRemark.add(dRemark[i]);} else {mRemark.add("--");}
        }
        // E.g. after two full pages recordStart is 40, so the next request asks for &start=40.
        recordStart += lastCount;
        dRef = null;
        dRemark = null;
        dDistrict = null;
        dAddress = null;
        dPrice = null;
        dFloor = null;
        dBlock_no = null;
        dInput = null;
    }

    /**
     * The wrapped ArrayAdapter holds only the integers 0..n-1, which set the row count; the text
     * of each row comes from the m* lists at that position.
     */
    class ListAdapter extends EndlessAdapter {
        ListAdapter(ArrayList<Integer> list) {
            super(new ArrayAdapter<Integer>(SecondmorList.this,
                    R.layout.secondmorlistitem,
                    R.id.textInput,
                    list));
        }

        @Override
        protected View getPendingView(ViewGroup parent) {
            // Builds the extra row shown after the last record while another page loads; the item
            // layout is hidden, and the loading indicator shows only when the previous page held
            // exactly recordCount records.
            View row=getLayoutInflater().inflate(R.layout.secondmorlistitem, parent, false);

            row.findViewById(R.id.layoutListItem).setVisibility(View.GONE);
            if (lastCount == recordCount) {
                row.findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
            }
            return(row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Positions at or past the wrapped count belong to the pending row, which
            // EndlessAdapter's own getView returns.
            if (position<getWrappedAdapter().getCount()) {
                ViewHolder holder;
                if (convertView == null) {
                    // Relies on the inflater that InitTask sets before the adapter exists.
                    convertView = inflater.inflate(R.layout.secondmorlistitem, null);
                    holder = new ViewHolder();
                    holder.textInput = convertView.findViewById(R.id.textInput);
                    holder.textAddress = convertView.findViewById(R.id.textAddress);
                    holder.textFloor = convertView.findViewById(R.id.textFloor);
                    holder.textBlock_no = convertView.findViewById(R.id.textBlock_no);
                    holder.textRemark = convertView.findViewById(R.id.textRemark);
                    holder.textPrice = convertView.findViewById(R.id.textPrice);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.textInput.setText(mInput.get(position));
                holder.textAddress.setText(mDistrict.get(position) + " " + mAddress.get(position));
                holder.textFloor.setText(mFloor.get(position));
                holder.textBlock_no.setText(mBlock_no.get(position));
                holder.textRemark.setText(mRemark.get(position));
                holder.textPrice.setText(mPrice.get(position));

                // Converts dp widths to pixels; e.g. addressWidth 220 at scale 3.0 gives 660 px.
                holder.textInput.setWidth((int) (inputWidth * scale));
                holder.textAddress.setWidth((int) (addressWidth * scale));
                holder.textFloor.setWidth((int) (floorWidth * scale));
                holder.textBlock_no.setWidth((int) (blocknoWidth * scale));
                holder.textPrice.setWidth((int) (priceWidth * scale));
                holder.textRemark.setWidth((int) (remarkWidth * scale));

                // Passes the dp widths, with 4 taken off for floor and block, a size of 18 for the
                // address and 15 for the other fields, and the text each view shows.
                Utils.adjustTextSizeToFit(holder.textAddress, addressWidth, 18, mDistrict.get(position) + " " + mAddress.get(position));
                Utils.adjustTextSizeToFit(holder.textFloor, floorWidth-4, 15, mFloor.get(position));
                Utils.adjustTextSizeToFit(holder.textBlock_no, blocknoWidth-4, 15, mBlock_no.get(position));
                Utils.adjustTextSizeToFit(holder.textPrice, priceWidth, 15, mPrice.get(position));
                Utils.adjustTextSizeToFit(holder.textRemark, remarkWidth, 15, mRemark.get(position));

                return convertView;
            }
            return(super.getView(position, convertView, parent));
        }

        @Override
        protected boolean cacheInBackground() {
            // The boolean result is ignored; a failed or empty page leaves lastCount 0, so this
            // returns false, which tells EndlessAdapter there is no more data to load.
            downloadXML(recordStart, recordCount);
            return (lastCount>0);
        }

        @Override
        protected void appendCachedData() {
            if (lastCount>0) {
                @SuppressWarnings("unchecked")
                ArrayAdapter<Integer> a = (ArrayAdapter<Integer>) getWrappedAdapter();
                appendRecord();

                // New indices continue from the current row count; e.g. with 20 rows and a page of
                // 20 it adds 20..39, the same positions appendRecord just filled in the m* lists.
                int count = a.getCount();

                for (int i = 0; i < lastCount; i++) {
                    a.add(count+i);
                }
            }
        }
    }

    /**
     * Downloads the first page in the background, then builds the list on the UI thread in
     * onPostExecute.
     */
    protected class InitTask extends AsyncTask<Context,Integer, String> {
        @Override
        protected String doInBackground(Context... ctx) {
            // Fetched here, before onPostExecute creates the adapter, so the inflater is set by
            // the time getView first runs.
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            createQueryString();

            if(!downloadXML(recordStart, recordCount)) {
                return "XMLERROR";
            }
            return "COMPLETE";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both sides are the same string literal, so the reference comparison matches the
            // value returned by doInBackground.
            if(result=="XMLERROR") {Dialog.connectionFailed(activity);}

            findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            // A failed download also leaves lastCount 0, so the no-record layout shows along with
            // the connection dialog.
            if (lastCount==0) {
                findViewById(R.id.layoutNoRecord).setVisibility(View.VISIBLE);
            } else {
                lv.setVisibility(View.VISIBLE);
                // Seeds the adapter with indices 0..lastCount-1 for the first page, matching the
                // m* entries appendRecord adds just below.
                ArrayList<Integer> mList = new ArrayList<Integer>();
                if (lastCount>0) {
                    appendRecord();
                    for (int i=0;i<lastCount;i++){
                        mList.add(i);
                    }
                }
                lv.setAdapter(new ListAdapter(mList));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Ignores clicks on the pending row, whose position lies past the loaded
                        // records.
                        if (position < mRef.size()) {
                            Intent intent = new Intent(SecondmorList.this, SecondmorDetail.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ref", mRef.get(position));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the six text views of an inflated row, stored with setTag so a recycled row skips
     * findViewById.
     */
    public static class ViewHolder{
        public TextView textInput;
        public TextView textAddress;
        public TextView textFloor;
        public TextView textBlock_no;
        public TextView textPrice;
        public TextView textRemark;
    }
}
