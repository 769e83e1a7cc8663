/*
 * Holds one deposit's data (id, document type, date, comment, shared flag and image paths), builds
 * an option form for its type and turns its images into a PDF. create_interface and
 * create_interface_loadData rebuild the static maps info_option and vues, then call
 * get_info_option, which copies each option view's text into the static infos map. These maps are
 * static, so each form built replaces them for every Depot. getPdf writes synchronously with iText
 * when a comment is present; otherwise it starts an asynchronous PdfGenerationTask. It returns the
 * file URI in both cases.
 */
package com.norlelix.depot;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.craconsulting.R;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.norlelix.geniusscan.enhance.PdfGenerationTask;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFDocument;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFGeneratorError;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFPage;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Depot {

    /**
     * -1 from the constructor until setId; getPdf puts it in the file name.
     */
    int id;
    /**
     * Maps each option name to its edit view. It is refilled by each form build, and
     * get_info_option reads the text from it.
     */
    static HashMap<String, TextView> vues;
    /**
     * Maps a document type to its option map, which pairs an option name with its suggestion
     * array; the keys are the French labels in types.
     */
    static HashMap<String,HashMap<String, String[]> > info_option;
    /**
     * These are the only keys create_hashmap adds, so a type must equal one of them to be found in
     * info_option.
     */
    private static String[] types = new String[] { "Facture fournisseur", "Relevé bancaire", "Facture de vente", "Autre document" };
    /**
     * Maps each option name to the text entered for it, as copied by get_info_option.
     */
    static HashMap<String,String> infos;
    boolean isShared;
    String type;
    Date date;
    String comment;
    Uri image;
    String pathImage;
    /**
     * A4 in inches (210 × 297 mm), the page size of PDFs made without a comment.
     */
    private static final PDFSize A4_SIZE = new PDFSize(8.27f, 11.69f);
    /**
     * Text written into an option field when it is clicked in a form built by
     * create_interface_loadData.
     */
    String strTypeonLoad;
    Storage_dp storage_dp;

    List<String> pathImages;

    /**
     * Starts with no id (-1), not shared, dated now, and with an empty comment, path and image
     * list, so getPdf can iterate pathImages without a null check.
     */
    public Depot(String type){
        this.id = -1;
        this.isShared = false;
        this.type = type;
        this.date = new Date();
        this.comment = "";
        this.pathImage = "";
        this.strTypeonLoad = "";
        this.pathImages = new ArrayList<>();
    }
    /**
     * Rebuilds info_option from scratch with one empty option map per entry of types, dropping any
     * earlier options.
     */
    void create_hashmap() {
        Log.v("Depot create_hashmap ", "Début");
        info_option = new HashMap<>();
        Log.v("Alerte create_hashmap ", "types - "+ types.length);

        if (info_option == null) {
            Log.v("Depot create_hashmap ", "info_option IS NULL");
        } else {
            Log.v("Depot create_hashmap ", "info_option IS NOT NULL");
        }

        // One empty option map per document type
        for (String type : types)
        {
            HashMap<String,String[]> options = new HashMap<>();
            info_option.put(type, options);
        }
        Log.v("Depot create_hashmap ", "Fin");
    }

    /**
     * Needs type to be a key of info_option and vues to hold a view for each option of that type,
     * or the lookups throw NullPointerException.
     */
    void get_info_option(){
        Log.v("Depot get_info_option ", "Début");
        // Collect the current text of each option view
        infos = new HashMap<>();
        Log.v("Depot get_info_option ", "infos - "+infos.size());
        if (info_option == null) {
            Log.v("Depot get_info_option ", "info_option IS NULL");
        } else {
             Log.v("Depot get_info_option ", "info_option IS NOT NULL");
        }
        for(Map.Entry<String,String[]> entry : info_option.get(type).entrySet()){
            String str = vues.get(entry.getKey()).getText().toString();
            infos.put(entry.getKey(),str);
        }
        Log.v("Depot get_info_option ", "Fin");
    }

    /**
     * English type names are first turned into their French keys so that both find an option map;
     * any other type that is not a French key leaves info_option.get(type) null, and the loop
     * throws.
     */
    void create_interface(LinearLayout depotContainer, final Context context){
        Log.v("Depot create_interface ", "Début");
        Log.v("Depot create_interface ", "Depot = "+this.toString());
        Log.v("Depot create_interface ", "Depot type = "+getType());
        create_hashmap();
        vues = new HashMap<>();

        if(type.equals("Other document"))
            type = "Autre document";
        else if(type.equals("Sales receipt"))
            type = "Facture de vente";
        else if(type.equals("Bank statement"))
            type = "Relevé bancaire";
        else if(type.equals("Supplier invoice"))
            type = "Facture fournisseur";

        for (Map.Entry <String,String[]> entry : info_option.get(type).entrySet()){
            LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the row's XML layout params are dropped and addView
            // gives it the container's defaults.
            View row = layoutInflaterAndroid.inflate(R.layout.child_depot, null);

            final TextView label = (TextView) row.findViewById(R.id.depot_option_label);
            final AutoCompleteTextView content = (AutoCompleteTextView) row.findViewById(R.id.depot_option_edit);
            label.setText(entry.getKey()+" : ");
            String[] myResArray = entry.getValue();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (context, android.R.layout.simple_dropdown_item_1line, Arrays.asList(myResArray));

            content.setAdapter(adapter);
            vues.put(entry.getKey(), content);

            // The suggestion list opens on a click or on gaining focus, so choices show without
            // typing.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    content.showDropDown();
                }

            });

            content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        content.showDropDown();
                }
            });
            depotContainer.addView(row);
        }
        // Runs once the rows exist, so infos starts with each field's initial text.
        this.get_info_option();
        Log.v("Depot create_interface ", "Fin");

    }

    /**
     * Builds the same form as create_interface but without the English-to-French mapping, so type
     * must already be a French key. strType is stored and written into a field when that field is
     * clicked.
     */
    void create_interface_loadData(LinearLayout depotContainer, final Context context, String strType){
        create_hashmap();
        vues = new HashMap<>();
        this.strTypeonLoad = strType;
        for (Map.Entry <String,String[]> entry : info_option.get(type).entrySet()){
            LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = layoutInflaterAndroid.inflate(R.layout.child_depot, null);

            final TextView label = (TextView) row.findViewById(R.id.depot_option_label);
            final AutoCompleteTextView content = (AutoCompleteTextView) row.findViewById(R.id.depot_option_edit);
            label.setText(entry.getKey()+" : ");
            String[] myResArray = entry.getValue();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (context, android.R.layout.simple_dropdown_item_1line, Arrays.asList(myResArray));

            content.setAdapter(adapter);
            vues.put(entry.getKey(), content);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click overwrites the field with strTypeonLoad before opening the
                    // suggestions.
                    content.setText(strTypeonLoad);
                    content.showDropDown();
                }
            });
            content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v,boolean hasFocus) {
                    if(hasFocus)
                        content.showDropDown();
                }
            });
            depotContainer.addView(row);
        }
        this.get_info_option();

    }

    public boolean getIsShared(){
        return this.isShared;
    }

    public void setIsShared(boolean shared){
        this.isShared = shared;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public Date getDate() {
        return date;
    }
    public void setDate(Date date) {
        this.date = date;
    }

    public String getPathImage() {
        return pathImage;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public Uri getImage() {
        return image;
    }
    public void setImage(Uri image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "Depot [id=" + id + ", type=" + type + ", date=" + date + ", comment=" + comment + ", isShared=" + isShared + ", image=" + image + ", pathImage=" + pathImage + "]";
    }

    /**
     * mPaths.size() throws on a null list, so a null never reaches pathImages; the list itself is
     * kept, not copied.
     */
    public void setPathImages(List<String> mPaths) {
        mPaths.size();
        Log.v("pathsssss", "here");
        this.pathImages = mPaths;
    }

    public List<String> getPathImages() {
        return pathImages;
    }

    /**
     * The name is "Dépôt_", the id, the type, a yyyyMMdd_HHmmss stamp of now and "_.PDF". For
     * example, id 3 of type Facture de vente gives a name starting "Dépôt_3_Facture de vente_".
     * The file goes in the public Downloads directory.
     */
    public Uri getPdf() {
        Log.v("Depot","getPdf - Début");
        String name = "Dépôt_"+this.id+"_"+getType()+"_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+"_.PDF";
        Log.v("Depot","getPdf - fileName = "+name);
        final File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),name);
        // A null or empty comment selects the page-generator branch below instead of iText.
        Boolean checkComment = (this.comment != null);
        checkComment = checkComment && !this.comment.isEmpty();
        if(checkComment) {
            // Write the images and the comment to the file with iText
            Document document = new Document();
            try {
                Log.v("Depot","getPdf - Try");
                PdfWriter.getInstance(document, new FileOutputStream(outputFile));
                document.open();
                Paragraph paragraph = new Paragraph(" ");

                if(pathImages.size() > 0) {
                    for (String path : this.pathImages) {
                        Log.v("paths", path);
                        Image image = null;
                        image = Image.getInstance(path);
                        // Each image is stretched to 550 × 667 points whatever its proportions,
                        // and a blank paragraph follows it as a gap.
                        image.scaleAbsolute(550f, 667f);
                        document.add(image);
                        document.add(paragraph);
                    }
                }
                Font font = new Font(Font.FontFamily.HELVETICA, 11);
                // The comment closes the document in 11-point Helvetica, after all the images.
                document.add(new Paragraph("Commentaire : " + this.comment, font));

                // close the document
                document.close();

            } catch (IOException e) {
                Log.v("Depot","getPdf - Catch IOException "+e);
                e.printStackTrace();
                // A PDF short of a page is not kept, so its upload fails as a missing file does.
                outputFile.delete();
            } catch (DocumentException e) {
                Log.v("Depot","getPdf - Catch DocumentException "+e);
                e.printStackTrace();
                outputFile.delete();
            }finally {
                Log.v("Depot","getPdf - Finally ");
                // Runs after the close in the try block, so a successful path closes the document
                // twice. A document that got no page (the first image failed) cannot be closed.
                try {
                    document.close();
                } catch (ExceptionConverter e) {
                    Log.v("Depot","getPdf - Finally "+e);
                }
            }
            Log.v("Depot","getPdf - Fin");
        }
        else{
            // Makes one A4 page per image path, in list order; an empty list gives a document with
            // no pages.
            ArrayList<PDFPage> pages = new ArrayList<PDFPage>();
            PDFPage page;

            for (String path : this.pathImages) {
                Log.v("ppppath", path);
                page = new PDFPage(path, A4_SIZE, null);
                pages.add(page);
            }

            PDFDocument document = new PDFDocument(name, null, null, pages);
            // The listener maps SUCCESS to the output file and any other error to null.
            PdfGenerationTask task = new PdfGenerationTask(document, outputFile.getAbsolutePath(), new PdfGenerationTask.OnPdfGeneratedListener() {
                @Override
                public File onPdfGenerated(PDFGeneratorError e) {
                    if (e == PDFGeneratorError.SUCCESS) {
                        return outputFile;
                    } else {
                        return null;
                    }
                }
            });

            // The task runs in the background, so getPdf returns before the file is written, and a
            // caller that opens the URI at once may find the file incomplete.
            task.execute();
        }
        // The same file URI comes back from both branches, even when writing failed.
        Uri path = Uri.fromFile(outputFile);
        Log.v("Depot","getPdf - Fin");
        return path;
    }

}
