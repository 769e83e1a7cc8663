/*
 * Stores expense notes and their expense items as JSON files, and exports one note as CSV, XLS or
 * a PDF of receipt pictures. The JSON files go through an FFManager rooted at "NDF", one folder
 * per note; the exports go to the public Downloads folder. The naming helpers build and strip the
 * prefixes and suffixes that both the writers and the listing methods depend on. saveFrais and
 * deleteFrais keep the note's stored item count and total in step with its item files. listFrais
 * returns items sorted by date then id, and every export reads that order, so its first and last
 * items give the date range.
 */
package com.norlelix.ndf;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.activity.craconsulting.R;
import com.google.gson.Gson;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.norlelix.tools.FFManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Each note lives in a folder NDF_<id> holding NDF_<id>.json, one F<id>.json per item, and any
 * PIC_ pictures saved by savePic.
 */
public class NoteDeFraisManager
{
    /**
     * These prefixes and suffixes build file names and, through contains and replace, also decide
     * which listed names count as notes or items, so changing one changes what the list methods
     * accept and parse.
     */
    private String NDF_PREFIX  ="NDF_";
    private String F_PREFIX  ="F";
    private String MAIN_FOLDER  ="NDF";
    private String JSON  =".json";
    private String PIC_PREFIX="PIC_";
    private String JPEG  =".JPEG";
    private String CSV    =".csv";
    private String CSV_PREFIX="CSV_";
    private String PDF    =".pdf";
    private String PDF_PREFIX="PDF_";
    /**
     * Used to read the payment and category label arrays from resources and handed to the Frais
     * CSV and Excel writers.
     */
    private ContextWrapper cw;
    private FFManager ffManager;
    private Gson gson;

    public NoteDeFraisManager(ContextWrapper cw)
    {
        this.cw = cw;
        // Every relative folder and file name passed to ffManager below is resolved by this
        // manager created with "NDF".
        this.ffManager = new FFManager(MAIN_FOLDER, cw);
        this.gson = new Gson();
    }

    /**
     * addNDFPrefix(12) gives "NDF_12", used both as the note's folder name and as the stem of its
     * JSON file.
     */
    public String addNDFPrefix(int id)
    {
        return NDF_PREFIX+Integer.toString(id);
    }

    /**
     * addFPrefix(3) gives "F3"; callers append ".json" to name the item file.
     */
    public String addFPrefix(int id)
    {
        return F_PREFIX+Integer.toString(id);
    }

    /**
     * addPicPrefix(5) gives "PIC_5.JPEG", the name savePic writes.
     */
    public String addPicPrefix(int id)
    {
        return PIC_PREFIX + Integer.toString(id)+JPEG;
    }

    /**
     * getCSVName(7) gives "CSV_7.csv", the name saveCSV writes into Downloads.
     */
    public String getCSVName(int id)
    {
        return CSV_PREFIX+Integer.toString(id)+CSV;
    }

    /**
     * getPDFName(7) gives "PDF_7.pdf".
     */
    public String getPDFName(int id)
    {
        return PDF_PREFIX+Integer.toString(id)+PDF;
    }

    /**
     * replace removes every occurrence, not only a leading one, so "NDF_12" gives "12".
     */
    public String removeNDFPrefix(String name)
    {
        return name.replace(NDF_PREFIX,"");
    }

    /**
     * Every "F" in the name is removed, so "F3.json" gives "3.json"; callers then strip ".json" to
     * reach the number.
     */
    public String removeFPrefix(String name)
    {
        return name.replace(F_PREFIX,"");
    }

    public String removeDotJson(String name)
    {
        return name.replace(JSON,"");
    }

    /**
     * The folder is created before the write so the JSON can land at NDF_<id>/NDF_<id>.json;
     * saving again with the same id replaces the stored note. A failed write is only printed,
     * never reported to the caller.
     */
    public void createOrModifyNoteDeFrais(NoteDeFrais noteDeFrais)
    {
        String id = this.addNDFPrefix(noteDeFrais.getId());
        this.ffManager.addFolder(id);
        try
        {
            this.ffManager.writeFile(id,id+this.JSON,this.gson.toJson(noteDeFrais));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the read throws, json stays empty and is still given to Gson, which yields null for empty
     * input, so the result is null when the note's file can't be read.
     */
    public NoteDeFrais getNoteDeFrais(int id)
    {
        String fileId = this.addNDFPrefix(id);
        String json = "";
        try
        {
            json = this.ffManager.readFile(fileId,fileId+this.JSON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.gson.fromJson(json,NoteDeFrais.class);
    }

    /**
     * Passes the note's folder name to deleteFileOrFolder; the note's JSON, items and pictures are
     * all stored under that name.
     */
    public void deleteNoteDeFrais(int id)
    {
        String ndfid =this.addNDFPrefix(id);
        this.ffManager.deleteFileOrFolder(ndfid);
    }

    /**
     * Keeps only top-level entries whose name contains "NDF_" and parses what remains after
     * removing it, so "NDF_12" yields 12. That remainder must be a plain integer or parseInt
     * throws NumberFormatException. The list follows the listing order of the main folder.
     */
    public List<Integer> listNoteDeFraisId()
    {
        List<Integer> ids = new ArrayList<>();
        File[] files = this.ffManager.listFilesFromMainFolder();
        for(int cpt=0; cpt<files.length;cpt++)
        {
            if(files[cpt].getName().contains(this.NDF_PREFIX))
	            ids.add(Integer.parseInt(this.removeNDFPrefix(files[cpt].getName())));
        }
        return ids;
    }

    /**
     * Loads every note found by listNoteDeFraisId, then sorts ascending by id so the result
     * doesn't depend on the directory listing order.
     */
    public List<NoteDeFrais> listNoteDeFrais()
    {
        List<NoteDeFrais> noteDeFrais = new ArrayList<>();

        List<Integer> idList = this.listNoteDeFraisId();
        int size = idList.size();
        for(int cpt=0; cpt<size;cpt++)
        {
            int id = idList.get(cpt);
            noteDeFrais.add(this.getNoteDeFrais(id));
        }
	
	    //Tri note de frais
	    Collections.sort(noteDeFrais, new Comparator<NoteDeFrais>() {
		    // Compares ids explicitly: for ids 4 and 9 it returns -1, putting 4 first, and equal
		    // ids return 0.
		    @Override
		    public int compare(NoteDeFrais ndf, NoteDeFrais ndf1)
		    {
			    if(ndf.getId() > ndf1.getId())
				    return 1;
			
			    if(ndf.getId() < ndf1.getId())
				    return -1;
			
			    return 0;
		    }
	    });
	
        return noteDeFrais;
    }

    /**
     * The item file is written before updateNoteDeFrais runs, so the recount reads the new or
     * replaced F<id>.json and includes it. Saving an existing item id overwrites its file, and the
     * recount then replaces the old amount rather than adding to it.
     */
    public void saveFrais(int noteDeFraisId, Frais frais)
    {
        String ndf_id = this.addNDFPrefix(noteDeFraisId);
        String f_id = this.addFPrefix(frais.getId());
        try
        {
            this.ffManager.writeFile(ndf_id,f_id+this.JSON,this.gson.toJson(frais));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.updateNoteDeFrais(noteDeFraisId);
    }

    /**
     * Reads F<id>.json from the note's folder; as in getNoteDeFrais, a failed read leaves json
     * empty and the result null.
     */
    public Frais getFrais(int noteDeFraisId, int fraisId)
    {
        String ndf_id = this.addNDFPrefix(noteDeFraisId);
        String f_id = this.addFPrefix(fraisId);

        String json = "";
        try
        {
            json = this.ffManager.readFile(ndf_id,f_id+this.JSON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.gson.fromJson(json,Frais.class);
    }

    /**
     * The item and the note are both read before any file is removed, because the item's TTC and
     * image path are needed. The count and total are adjusted by subtraction, not recounted: a
     * note with 3 items totalling 35.0 that loses an item of 20.0 is stored as 2 items and 15.0.
     */
    public void deleteFrais(int noteDeFraisId, int fraisId)
    {
        String ndf_id = this.addNDFPrefix(noteDeFraisId);
        String f_id = this.addFPrefix(fraisId);

        Frais frais = this.getFrais(noteDeFraisId,fraisId);
        NoteDeFrais noteDeFrais = this.getNoteDeFrais(noteDeFraisId);
        this.updateNoteDeFraisData(noteDeFraisId,(noteDeFrais.getCostNb()-1),(noteDeFrais.getTotal()-frais.getTtc()));
        // A picture file is deleted only when the item recorded a non-empty image path.
        if ( frais.getImgPath().compareTo("") != 0 )
            this.ffManager.deleteFileOrFolder(ndf_id+"/"+this.PIC_PREFIX+f_id+this.JPEG);
        this.ffManager.deleteFileOrFolder(ndf_id+"/"+f_id+this.JSON);
    }

    /**
     * Every entry in the note's folder whose name contains none of NDF_, PIC_ or CSV_ is treated
     * as an item file: "F3.json" loses the F, then ".json", leaving 3. Any other kind of file in
     * this folder would reach parseInt and throw.
     */
    public List<Integer> listFraisId(int noteDeFraisId)
    {
        String ndf_id = this.addNDFPrefix(noteDeFraisId);

	    List<Integer> ids = new ArrayList<>();
        File[] files = this.ffManager.listFiles(ndf_id);

        for(int i=0; i<files.length; i++)
        {
            String name = files[i].getName();
            if( (!name.contains(this.NDF_PREFIX) && !name.contains(this.PIC_PREFIX) && !name.contains(this.CSV_PREFIX)))
            {
                ids.add(Integer.parseInt(this.removeDotJson(this.removeFPrefix(files[i].getName()))));
            }
        }
        return ids;
    }

    /**
     * Loads each item listed by listFraisId and returns them sorted, the order that saveCSV and
     * saveExcel rely on for their start and end dates.
     */
    public List<Frais> listFrais(int noteDeFraisId)
    {

        List<Frais> frais = new ArrayList<>();
        List<Integer> fraisId = this.listFraisId(noteDeFraisId);
        int size = fraisId.size();

        for(int i=0; i < size; i++)
        {
            int id = fraisId.get(i);
            frais.add(this.getFrais(noteDeFraisId,id));
        }
	
	    //Tri des frais par date + ID

        Collections.sort(frais, new Comparator<Frais>()
        {
            // Orders items by date ascending and breaks ties on id: two items on the same day with
            // ids 2 and 5 give -1, keeping 2 first. Dates are strings in the yyyy,MM,dd pattern;
            // if either fails to parse, the exception is printed and result stays 0, so the pair
            // counts as equal.
            @Override
	        public int compare(Frais frais, Frais frais1)
            {
		        int result = 0;
	            try
	            {
		            SimpleDateFormat formatter = new SimpleDateFormat("yyyy,MM,dd", Locale.getDefault());
		            Date fraisDate = formatter.parse(frais.getDate());
		            Date fraisDate1 = formatter.parse(frais1.getDate());
		
		            // At most one of these three date tests is true; the equal case falls through
		            // to the id comparison.
		            if(fraisDate.compareTo(fraisDate1) > 0)
				        result = 1;
		
		            if(fraisDate.compareTo(fraisDate1) < 0)
				        result = -1;
		
		            if(fraisDate.compareTo(fraisDate1) == 0)
		            {
			            if(frais.getId() > frais1.getId())
				            result = 1;
			
			            if(frais.getId() < frais1.getId())
				            result = -1;
		            }
	            }
	            catch (ParseException e)
	            {
		            e.printStackTrace();
	            }
		        return result;
            }
        });
		
        return frais;
    }

    /**
     * Writes the bitmap as JPEG at quality 80 into the note's folder as PIC_<id>.JPEG. It returns
     * an absolute path built from the main directory, the folder name and the picture name,
     * whether or not the write succeeded.
     */
    public String savePic(int noteDeFraisId, int id, Bitmap bitmap)
    {
	    Log.v("NoteDeFraisManager",  "savePic - Début");
	    
	    // A null bitmap is only logged here; the compress call further down then throws
	    // NullPointerException, which neither catch clause handles.
	    if(bitmap == null)
		    Log.v("NoteDeFraisManager",  "savePic - bitmap IS NULL");
	    else
			Log.v("NoteDeFraisManager",  "savePic - bitmap IS NOT NULL");
	    
	    String localNoteDeFraisId = this.addNDFPrefix(noteDeFraisId);
	    String pic_name = this.addPicPrefix(id);
	
	    Log.v("NoteDeFraisManager",  "savePic - noteDeFraisId = "+localNoteDeFraisId+" pic_name = "+pic_name);
	    
	    // The picture goes into the same NDF_<id> folder that holds the note's JSON, which is why
	    // listFraisId must skip names containing PIC_.
	    File dir = this.ffManager.getChildrenFolder(localNoteDeFraisId);
	    Log.v("NoteDeFraisManager",  "savePic - dir = "+dir);
	    File file = new File(dir,pic_name);
	    Log.v("NoteDeFraisManager",  "savePic - file = "+file);
	    
        try
        {
	        Log.v("NoteDeFraisManager",  "savePic - Try début");
            OutputStream fos = new FileOutputStream(file);
            // Quality 80 on the 0 to 100 JPEG scale; the stream is flushed and closed only when
            // compress returns normally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
	        Log.v("NoteDeFraisManager",  "savePic - Try fin");
        }
        catch (FileNotFoundException e)
        {
	        Log.v("NoteDeFraisManager",  "savePic - catch FileNotFoundException = "+e);
            e.printStackTrace();
        }
        catch (IOException e)
        {
	        Log.v("NoteDeFraisManager",  "savePic - catch IOException = "+e);
            e.printStackTrace();
        }
        Log.v("NoteDeFraisManager", "savePic - "+this.ffManager.getMainDir().getAbsolutePath()+"/"+localNoteDeFraisId+"/"+pic_name);
	    Log.v("NoteDeFraisManager",  "savePic - Fin");
	    // Rebuilds the path from getMainDir and the same folder and picture names used for the
	    // File above.
	    return this.ffManager.getMainDir().getAbsolutePath()+"/"+localNoteDeFraisId+"/"+pic_name;
    }

    /**
     * Loads the stored note, overwrites only its count and total, and saves it back, leaving every
     * other stored field as it was.
     */
    private void updateNoteDeFraisData(int noteDeFraisId, int nb, float total)
    {
        NoteDeFrais noteDeFrais = this.getNoteDeFrais(noteDeFraisId);
        noteDeFrais.setTotal(total);
        noteDeFrais.setCostNb(nb);
        this.createOrModifyNoteDeFrais(noteDeFrais);
    }

    /**
     * Recomputes from the item files themselves: items with TTC 10.5, 20.0 and 4.5 give nb 3 and
     * total 35.0, which then replace the stored values.
     */
    public void updateNoteDeFrais(int noteDeFraisId)
    {
        List<Frais> frais = this.listFrais(noteDeFraisId);
        int nb = 0;
        float total = 0;

        int size = frais.size();

        for(int i=0; i < size; i++)
        {
            nb++;
            Frais frai=frais.get(i);
            total = total + frai.getTtc();
        }

        this.updateNoteDeFraisData(noteDeFraisId,nb,total);
    }

    /**
     * Builds the whole CSV text in memory with ";" as separator, then writes it to Downloads as
     * CSV_<id>.csv. The text holds the note's name, the date range, the note's own CSV line, a
     * payment-method summary, a header, and one numbered line per item. The returned File is the
     * same whether or not the write succeeded.
     */
    public File saveCSV(int noteDeFraisId)
    {
        String fileName = getCSVName(noteDeFraisId);
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());

        NoteDeFrais ndf=this.getNoteDeFrais(noteDeFraisId);
        List<Frais> fraisList = this.listFrais(noteDeFraisId);
        String csvCorp="Note de Frais;"+ndf.getName()+"\n\n";
        // With no items, a blank line stands where the two date lines would go.
        if ( fraisList != null && !fraisList.isEmpty() )
        {
            // listFrais sorts by date, so the first item gives the start date and the last the end
            // date. Each yyyy,MM,dd string is split on commas and reassembled into slot 0 as
            // dd/MM/yyyy.
            String deb[]=fraisList.get(0).getDate().split(",");
            String fin[]=fraisList.get(fraisList.size()-1).getDate().split(",");
            deb[0]=deb[2]+"/"+deb[1]+"/"+deb[0];
            fin[0]=fin[2]+"/"+fin[1]+"/"+fin[0];
            csvCorp += deb[0]+"; date de debut \n"+fin[0]+"; date de fin ;\n";
        }
        else
        {
            csvCorp+="\n";
        }
        csvCorp+="\n";
        csvCorp+=ndf.toCSV(";")+"\n";
        // The label array's length sizes the per-method totals, so every item's payBy must be a
        // valid index into it, or the += below throws ArrayIndexOutOfBoundsException.
        String[] csvPayByArray = cw.getResources().getStringArray(R.array.ndf_payByArray);
        float total_by_pay_by [];
        total_by_pay_by = new float[csvPayByArray.length];
        Arrays.fill(total_by_pay_by, 0.0f);
        for (Frais frais : fraisList)
        {
            total_by_pay_by[frais.getPayBy()]+=frais.getTtc();
        }
        csvCorp+="Synthese paiement\n";
        // Starts at 1, so any total stored under index 0 is never listed, and only positive totals
        // produce a line.
        for(int i=1;i<total_by_pay_by.length;i++)
        {
            if(total_by_pay_by[i]>0)
                csvCorp+=csvPayByArray[i]+";"+nf.format(total_by_pay_by[i])+"\n";
        }
        csvCorp+="\n";
        csvCorp+="ID;Date;Type de frais ;HT ( Euro );TVA (montant Euro);TTC (montant Euro);Commentaire;Moyen de paiement;Client;Nom du fichier\n";
        // Item lines are numbered from 1 in list order, formatted with the default locale's number
        // format.
        int i=1;
        for (Frais frais : fraisList)
        {
            csvCorp+=nf.format(i)+";"+frais.toCSV(";",this.cw);
            i++;
        }
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);

        try
        {
            FileOutputStream out = new FileOutputStream(file);
            // The "sep=;" first line tells spreadsheet software which separator to use. Both
            // writes use the platform default charset.
            out.write("sep=;\n".getBytes());
            out.write(csvCorp.getBytes());
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return file;
    }

    /**
     * Copies each item's picture into Downloads under its own file name and returns file Uris for
     * the copies. Items with an empty image path are skipped, and a Uri is added even when its
     * copy failed.
     */
    public ArrayList<Uri> getPic(int noteDeFraisId)
    {
        List<Frais> fraisList = this.listFrais(noteDeFraisId);
        ArrayList<Uri> urls = new ArrayList<Uri>();
        for (Frais frais : fraisList)
        {
            if(frais.getImgPath().compareTo("")!=0)
            {
                File toSend = new File(frais.getImgPath());
                String name = toSend.getName();
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
                try {
                    this.ffManager.copyFile(toSend, file);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                urls.add(Uri.fromFile(file));
            }
        }
        return urls;
    }

    /**
     * Writes one PDF into Downloads: a 16-point title, then for each item with a picture the image
     * scaled to 280 by 340 points and its file name in 22-point Helvetica. The file name does not
     * depend on noteDeFraisId, so each call replaces the previous export.
     */
    public File getPdf(int noteDeFraisId)
    {
        Log.v("NoteDeFraisManager",  "getPdf - Début");
        String fileName = "NDF_"+"_"+"Justificatif.pdf";
        Log.v("NoteDeFraisManager",  "getPdf - fileName = "+fileName);
        List<Frais> fraisList = this.listFrais(noteDeFraisId);

            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            Document document = new Document();
        try
        {
	        Log.v("NoteDeFraisManager",  "getPdf - Try début");
            // The writer must be bound to the document before open(), or the added content has
            // nowhere to go.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();
            document.add(new Paragraph("Liste de(s) justificatif(s)",new Font(Font.FontFamily.HELVETICA, 16)));
	        Log.v("NoteDeFraisManager",  "getPdf - Try before list");
            for (Frais frais : fraisList)
            {
                if(frais.getImgPath().compareTo("")!=0)
                {
	                Log.v("NoteDeFraisManager",  "getPdf - Try frais.getImgPath().compareTo() == 0");
	                Log.v("NoteDeFraisManager", "getPdf - Try frais.getImgPath() = "+frais.getImgPath());
                    Image image  = Image.getInstance(frais.getImgPath());
	                Log.v("NoteDeFraisManager", "getPdf - Try width = "+image.getWidth()+" height = "+image.getHeight());
	                // scaleAbsolute sets width and height independently, so every picture gets the
	                // same box whatever its proportions.
	                image.scaleAbsolute( 280 , 340);
                    document.add(image);
                    File toSend = new File(frais.getImgPath());
                    String name = toSend.getName();
                    document.add(new Paragraph(name,new Font(Font.FontFamily.HELVETICA, 22)));
                }
	            else
	            {
		            Log.v("NoteDeFraisManager",  "getPdf - Try frais.getImgPath().compareTo() != 0");
	            }
            }
            // Closing the document finishes writing the PDF to the file stream.
            document.close();
	        Log.v("NoteDeFraisManager",  "getPdf - Try fin");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }
	    
	    Log.v("NoteDeFraisManager",  "getPdf - Fin");
        return file;
    }

    /**
     * Returns File objects for the stored image paths as they are, without copying them or
     * checking that they exist.
     */
    public List<File> getNoteDeFraisPicFile(int noteDeFraisId)
    {
        List<Frais> fraisList = this.listFrais(noteDeFraisId);
        List<File> fileList = new ArrayList<File>();
        for (Frais frais : fraisList)
        {
            if(frais.getImgPath().compareTo("")!=0)
            {
                fileList.add(new File(frais.getImgPath()));
            }
        }
        return fileList;
    }

    /**
     * Builds an XLS sheet named after the note and writes it to Downloads as NDF-<name>.xls. From
     * the top the sheet holds the title, the date range, the count, a header at row 7, one row per
     * item, and then a block pairing payment totals in columns 0 and 1 with category subtotals and
     * grand totals in columns 6 to 9. The returned File is the same whether or not the write
     * succeeded.
     */
    public File saveExcel(int noteDeFraisId)
    {
        NoteDeFrais ndf = this.getNoteDeFrais(noteDeFraisId);
        List<Frais> fraisList = this.listFrais(noteDeFraisId);
        String filename = "NDF-"+ndf.getName()+".xls";
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        HSSFWorkbook workbook = new HSSFWorkbook();
        workbook.getCreationHelper();


        Sheet sheet = workbook.createSheet("note de Frais");
        // POI measures column width in 1/256 of a character, so 4500 is about 17.6 characters for
        // each of the ten columns used by the header.
        sheet.setColumnWidth(0,4500);
        sheet.setColumnWidth(1,4500);
        sheet.setColumnWidth(2,4500);
        sheet.setColumnWidth(3,4500);
        sheet.setColumnWidth(4,4500);
        sheet.setColumnWidth(5,4500);
        sheet.setColumnWidth(6,4500);
        sheet.setColumnWidth(7,4500);
        sheet.setColumnWidth(8,4500);
        sheet.setColumnWidth(9,4500);

        CellStyle mergeCellStyle = workbook.createCellStyle();
        //Set alignment to center the contents
        mergeCellStyle.setAlignment(HorizontalAlignment.CENTER);
        mergeCellStyle.setWrapText(true);
        mergeCellStyle.setBorderBottom(BorderStyle.THIN);
        mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        mergeCellStyle.setBorderLeft(BorderStyle.THIN);
        mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        mergeCellStyle.setBorderRight(BorderStyle.THIN);
        mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        mergeCellStyle.setBorderTop(BorderStyle.THIN);
        mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        mergeCellStyle.setWrapText(true);

        // Row 1 is left empty; rows 2 and 3 hold the date range when there are items.
        Row row = sheet.createRow(0);
        row.createCell(0).setCellValue("Note de Frais");
        row.createCell(1).setCellValue(ndf.getName());

        if ( fraisList != null && !fraisList.isEmpty() )
        {
            Row row2 = sheet.createRow(2);
            Row row3 = sheet.createRow(3);
            // Same day/month/year rebuild as in saveCSV, relying on listFrais' date order for
            // first and last.
            String deb[]=fraisList.get(0).getDate().split(",");
            String fin[]=fraisList.get(fraisList.size()-1).getDate().split(",");
            deb[0]=deb[2]+"/"+deb[1]+"/"+deb[0];
            fin[0]=fin[2]+"/"+fin[1]+"/"+fin[0];
            row2.createCell(0).setCellValue(deb[0]);
            row2.getCell(0).setCellStyle(mergeCellStyle);
            row2.createCell(1).setCellValue(" date de debut ");
            row2.getCell(1).setCellStyle(mergeCellStyle);
            row3.createCell(0).setCellValue(fin[0]);
            row3.getCell(0).setCellStyle(mergeCellStyle);
            row3.createCell(1).setCellValue(" date de fin ");
            row3.getCell(1).setCellStyle(mergeCellStyle);
        }

        Row row4 = sheet.createRow(4);
        row4.createCell(0).setCellValue("Nombre de frais");
        row4.getCell(0).setCellStyle(mergeCellStyle);

        // Uses the note's stored count, not the size of fraisList.
        row4.createCell(1).setCellValue(ndf.getCostNb());
        row4.getCell(1).setCellStyle(mergeCellStyle);

        // The TVA total is summed from the items here, while the TTC total later comes from the
        // note's stored total.
        Float ndf_tvaTotal=0.0f;
        for(Frais frais:fraisList)
        {
            ndf_tvaTotal+=frais.getTva();
        }
        String[] paybyArray = cw.getResources().getStringArray(R.array.ndf_payByArray);
        float total_by_pay_by [];
        total_by_pay_by = new float[paybyArray.length];
        Arrays.fill(total_by_pay_by, 0.0f);
        // Each item's payBy must index into the payment label array, as in saveCSV.
        for (Frais frais : fraisList)
        {
            total_by_pay_by[frais.getPayBy()]+=frais.getTtc();
        }

        // Header at row 7, leaving rows 5 and 6 empty. A fresh style is created because a
        // CellStyle object is shared by every cell it is set on, and the aqua fill must not reach
        // the rows above.
        Row row5 = sheet.createRow(7);
        mergeCellStyle = workbook.createCellStyle();
        //Set alignment to center the contents
        mergeCellStyle.setAlignment(HorizontalAlignment.CENTER);
        mergeCellStyle.setWrapText(true);
        mergeCellStyle.setBorderBottom(BorderStyle.THIN);
        mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        mergeCellStyle.setBorderLeft(BorderStyle.THIN);
        mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        mergeCellStyle.setBorderRight(BorderStyle.THIN);
        mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        mergeCellStyle.setBorderTop(BorderStyle.THIN);
        mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        mergeCellStyle.setFillForegroundColor(IndexedColors.AQUA.getIndex());
        mergeCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        mergeCellStyle.setWrapText(true);


        //create header

        row5.createCell(0).setCellValue("ID");
        row5.getCell(0).setCellStyle(mergeCellStyle);

        row5.createCell(1).setCellValue("Date");
        row5.getCell(1).setCellStyle(mergeCellStyle);

        row5.createCell(2).setCellValue("Type de frais ");
        row5.getCell(2).setCellStyle(mergeCellStyle);

        row5.createCell(3).setCellValue("HT ( Euro )");
        row5.getCell(3).setCellStyle(mergeCellStyle);

        row5.createCell(4).setCellValue("TVA (montant Euro)");
        row5.getCell(4).setCellStyle(mergeCellStyle);

        row5.createCell(5).setCellValue("TTC (montant Euro)");
        row5.getCell(5).setCellStyle(mergeCellStyle);

        row5.createCell(6).setCellValue("Commentaire");
        row5.getCell(6).setCellStyle(mergeCellStyle);

        row5.createCell(7).setCellValue("Moyen de paiement");
        row5.getCell(7).setCellStyle(mergeCellStyle);

        row5.createCell(8).setCellValue("Client");
        row5.getCell(8).setCellStyle(mergeCellStyle);

        row5.createCell(9).setCellValue("Nom du fichier");
        row5.getCell(9).setCellStyle(mergeCellStyle);

        // Item rows start at row 8 directly under the header; cpt numbers them from 1.
        int i=8;
        int cpt=1;
        for (Frais frais : fraisList)
        {
            Row row6 = sheet.createRow(i);

            // A new style per row is needed because even rows set a grey fill on it, which would
            // otherwise recolor every cell sharing the style.
            mergeCellStyle = workbook.createCellStyle();
            mergeCellStyle.setAlignment(HorizontalAlignment.CENTER);
            mergeCellStyle.setWrapText(true);
            mergeCellStyle.setBorderBottom(BorderStyle.THIN);
            mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            mergeCellStyle.setBorderLeft(BorderStyle.THIN);
            mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            mergeCellStyle.setBorderRight(BorderStyle.THIN);
            mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            mergeCellStyle.setBorderTop(BorderStyle.THIN);
            mergeCellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
            mergeCellStyle.setWrapText(true);

            // toExcel must create cells 1 to 9, since they are then fetched with getCell and
            // styled. Cell 0 is recreated below and set to cpt, replacing whatever toExcel wrote
            // there.
            frais.toExcel(row6, this.cw);

            // Even-numbered rows (2, 4, …) get a 25% grey fill, giving alternating bands.
            if(cpt%2==0)
            {
                mergeCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
                mergeCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                row6.createCell(0).setCellStyle(mergeCellStyle);

                row6.getCell(1).setCellStyle(mergeCellStyle);

                row6.getCell(2).setCellStyle(mergeCellStyle);

                row6.getCell(3).setCellStyle(mergeCellStyle);

                row6.getCell(4).setCellStyle(mergeCellStyle);

                row6.getCell(5).setCellStyle(mergeCellStyle);

                row6.getCell(6).setCellStyle(mergeCellStyle);

                row6.getCell(7).setCellStyle(mergeCellStyle);

                row6.getCell(8).setCellStyle(mergeCellStyle);

                row6.getCell(9).setCellStyle(mergeCellStyle);
                row6.getCell(0).setCellValue(cpt);
            }
            else
            {
                row6.createCell(0).setCellStyle(mergeCellStyle);

                row6.getCell(1).setCellStyle(mergeCellStyle);

                row6.getCell(2).setCellStyle(mergeCellStyle);

                row6.getCell(3).setCellStyle(mergeCellStyle);

                row6.getCell(4).setCellStyle(mergeCellStyle);

                row6.getCell(5).setCellStyle(mergeCellStyle);

                row6.getCell(6).setCellStyle(mergeCellStyle);

                row6.getCell(7).setCellStyle(mergeCellStyle);

                row6.getCell(8).setCellStyle(mergeCellStyle);

                row6.getCell(9).setCellStyle(mergeCellStyle);

                row6.getCell(0).setCellValue(cpt);
            }
            cpt++;
            i++;
        }
        // Leaves two empty rows after the last item. With 3 items on rows 8 to 10, i becomes 13.
        i+=1;
        i+=1;
        int first=i;
        // Creates 25 rows up front because everything below uses getRow, which returns null for
        // rows never created. So the payment lines, and the category lines plus the totals row,
        // must each fit in rows first+1 to first+24.
        for(int j=first;j<first+25;j++)
        {
            sheet.createRow(j);
        }
        // Styled with the last style made in the item loop, or with the aqua header style when
        // there are no items.
        sheet.getRow(i).createCell(0).setCellValue("Synthese paiement");
        sheet.getRow(i).getCell(0).setCellStyle(mergeCellStyle);
        i+=1;
        // k remembers the first row under the summary header; category subtotals start there,
        // beside the payment lines.
        int k=i;
        for(int pay=1;pay<total_by_pay_by.length;pay++)
        {
            if(total_by_pay_by[pay]>0)
            {
                Row row_result = sheet.getRow(i);
                row_result.createCell(0).setCellValue(paybyArray[pay]);
                row_result.getCell(0).setCellStyle(mergeCellStyle);
                row_result.createCell(1).setCellValue(nf.format(total_by_pay_by[pay]));
                row_result.getCell(1).setCellStyle(mergeCellStyle);
                i+=1;
            }
        }
        // Every item's getCat must be a valid index into the category labels, or the += below
        // throws.
        String[] catArray = cw.getResources().getStringArray(R.array.ndf_CatArray);
        float total_by_cat [];
        float tva_by_cat [];
        total_by_cat = new float[catArray.length];
        tva_by_cat = new float[catArray.length];
        Arrays.fill(total_by_cat, 0.0f);
        for (Frais frais : fraisList)
        {
            total_by_cat[frais.getCat()]+=frais.getTtc();
            tva_by_cat[frais.getCat()]+=frais.getTva();
        }
        CellStyle xStyles = workbook.createCellStyle();
        //Set alignment to center the contents
        xStyles.setAlignment(HorizontalAlignment.CENTER);
        xStyles.setWrapText(true);
        xStyles.setBorderBottom(BorderStyle.THIN);
        xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        xStyles.setBorderLeft(BorderStyle.THIN);
        xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        xStyles.setBorderRight(BorderStyle.THIN);
        xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        xStyles.setBorderTop(BorderStyle.THIN);
        xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());

        xStyles.setFillForegroundColor(IndexedColors.AQUA.getIndex());
        xStyles.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        xStyles.setWrapText(true);

        // k-1 is the same row as "Synthese paiement", so the subtotal header sits in columns 6 to
        // 9 of that row.
        sheet.getRow(k - 1).createCell(6).setCellValue("Sous totaux :");
        sheet.getRow(k - 1).getCell(6).setCellStyle(xStyles);

        sheet.getRow(k - 1).createCell(7).setCellValue("TVA");
        sheet.getRow(k - 1).createCell(8).setCellValue("HT");
        sheet.getRow(k - 1).createCell(9).setCellValue("TTC");

        sheet.getRow(k-1).getCell(7).setCellStyle(xStyles);
        sheet.getRow(k-1).getCell(8).setCellStyle(xStyles);
        sheet.getRow(k-1).getCell(9).setCellStyle(xStyles);

        cpt=1;
        // Only categories with a positive TTC get a line. HT is TTC minus TVA, so TTC 12.0 with
        // TVA 2.0 shows HT 10.0.
        for(int t=0;t<total_by_cat.length;t++)
        {
            if(total_by_cat[t]>0)
            {
                Row row_result = sheet.getRow(k);
                // A new style for each line, for the same shared-style reason as the item rows,
                // since even lines add a grey fill.
                xStyles = workbook.createCellStyle();
                //Set alignment to center the contents
                xStyles.setAlignment(HorizontalAlignment.CENTER);
                xStyles.setWrapText(true);
                xStyles.setBorderBottom(BorderStyle.THIN);
                xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                xStyles.setBorderLeft(BorderStyle.THIN);
                xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                xStyles.setBorderRight(BorderStyle.THIN);
                xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                xStyles.setBorderTop(BorderStyle.THIN);
                xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());
                row_result.createCell(6).setCellValue(catArray[t]);
                row_result.createCell(9).setCellValue(nf.format(total_by_cat[t]));
                row_result.createCell(7).setCellValue(nf.format(tva_by_cat[t]));
                row_result.createCell(8).setCellValue(nf.format(total_by_cat[t]-tva_by_cat[t]));
                //Alternate row color
                if(cpt%2==0)
                {
                    xStyles.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
                    xStyles.setFillPattern(FillPatternType.SOLID_FOREGROUND);

                    row_result.getCell(6).setCellStyle(xStyles);
                    row_result.getCell(7).setCellStyle(xStyles);
                    row_result.getCell(8).setCellStyle(xStyles);
                    row_result.getCell(9).setCellStyle(xStyles);
                }
                else
                {

                    row_result.getCell(6).setCellStyle(xStyles);
                    row_result.getCell(7).setCellStyle(xStyles);
                    row_result.getCell(8).setCellStyle(xStyles);
                    row_result.getCell(9).setCellStyle(xStyles);
                }
                cpt++;
                k+=1;
            }
        }

        // The totals row sits right after the last category line. HT is the note's stored total
        // minus the summed TVA, so it matches the item lines only while that stored total equals
        // the items' TTC sum.
        Row row_result = sheet.getRow(k);
        xStyles = workbook.createCellStyle();
        //Set alignment to center the contents
        xStyles.setAlignment(HorizontalAlignment.CENTER);
        xStyles.setWrapText(true);
        xStyles.setBorderBottom(BorderStyle.THIN);
        xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        xStyles.setBorderLeft(BorderStyle.THIN);
        xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        xStyles.setBorderRight(BorderStyle.THIN);
        xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        xStyles.setBorderTop(BorderStyle.THIN);
        xStyles.setBottomBorderColor(IndexedColors.BLACK.getIndex());

        xStyles.setFillForegroundColor(IndexedColors.AQUA.getIndex());
        xStyles.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        row_result.createCell(6).setCellValue("Totaux :");
        row_result.getCell(6).setCellStyle(xStyles);
        row_result.createCell(7).setCellValue(nf.format(ndf_tvaTotal));
        row_result.getCell(7).setCellStyle(xStyles);
        row_result.createCell(8).setCellValue(nf.format(ndf.getTotal()-ndf_tvaTotal));
        row_result.getCell(8).setCellStyle(xStyles);
        row_result.createCell(9).setCellValue(nf.format(ndf.getTotal()));
        row_result.getCell(9).setCellStyle(xStyles);




            // The file name comes from the note's name, so two notes with the same name write the
            // same file in Downloads.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);

        try
        {
            FileOutputStream out = new FileOutputStream(file);
            workbook.write(out);
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return file;
    }
}
