/*
 * Holds one HR alert (type, dates, employee, company, comment, pictures) and builds both its
 * Android entry form and a PDF from it. create_interface rebuilds the static lookup tables,
 * inflates one dropdown row per option of the alert's type, then snapshots the rows' text into
 * infos. getPdf(String) later reads those static tables, so create_interface or
 * create_interface_loadData must have run first in the process. Because date_label, info_option,
 * infos and vues are static, every Alerte shares them and the most recent interface call decides
 * their content.
 */
package com.norlelix.alerterh;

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
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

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

public class Alerte {

	// Id de l'alerte
	int id = -1;
	// Alerte créée par autrui et partagé / envoyé.
	boolean isShared = false;
	// Type de l'alerte
	String type = "";

	/**
	 * create_hashmap makes one info_option key per entry here; each entry must equal one of the
	 * constants below, since the option lookups use those constants as keys.
	 */
	private static String[] types = { "Nouveau contrat de travail",
			"Arrêt de travail", "Reprise après arrêt de travail",
			"Accident du travail", "Fin de contrat de travail",
			"Rien à signaler" };
	static String NoveauContrat = "Nouveau contrat de travail";
	static String Arret = "Arrêt de travail";
	static String Reprise = "Reprise après arrêt de travail";
	static String Accident = "Accident du travail";
	static String Fin = "Fin de contrat de travail";
	static String RAS = "Rien à signaler";

	// Pour chaque alerte il y a une date spécifique selon le type
	static HashMap<String, String> date_label;
	// Info combobox - Rempli via create_hashmap
	static HashMap<String, HashMap<String, String[]>> info_option;
	// Champs combobox - Rempli via get_info_option
	static HashMap<String, String> infos;
	// Vues designées pour l'affichage (combobox)
	static HashMap<String, TextView> vues;
	// Date (par défaut : date de création de l'objet)
	Date date = new Date();
	// Nom de l'entreprise
	String nom_societe = "";
	// Nom du salarié
	String nom = "";
	// Prénom du salarié
	String prenom = "";
	// Si l'alerte concerne un arrêt de travail, son type (particulier -> liste)
	String typeDarret = "";
	// Commentaire
	String comment = "";
	// Image liée à l'alerte
	Uri image;
	String firstElement = "";
	String secondElement = "";
	String pathImage = "";
	String strTypeonLoad = "";

	/**
	 * Only the type is set; every other field keeps its default, and date is the moment of
	 * construction.
	 */
	public Alerte(String type) {
		this.type = type;
	}

	/**
	 * Rebuilds date_label and info_option from scratch on each call, replacing the tables for
	 * every instance. Types without options, such as Reprise and RAS, still get an empty inner
	 * map, so a lookup by type returns an empty map and not null.
	 */
	void create_hashmap() {

		Log.v("Alerte create_hashmap ", "Début");

		date_label = new HashMap<String, String>();
		date_label.put(NoveauContrat, "Date de début");
		date_label.put(Arret, "Début de l’arrêt");
		date_label.put(Reprise, "Date de reprise");
		date_label.put(Accident, "Date de l’accident");
		date_label.put(Fin, "Date de départ");
		date_label.put(RAS, "Date de l'alerte");

		info_option = new HashMap<String, HashMap<String, String[]>>();

		Log.v("Alerte create_hashmap ", "types - " + types.length);

		if (info_option == null)
			Log.v("Alerte create_hashmap ", "info_option IS NULL");
		else
			Log.v("Alerte create_hashmap ", "info_option IS NOT NULL");

		for (String type : types)
			info_option.put(type, new HashMap<String, String[]>());

		String[] tabDPAE = { "Oui", "Non", "Non et à faire par le cabinet" };
		info_option.get(NoveauContrat).put("DPAE effectuée", tabDPAE);

		String[] tabTypeCT = { " CDI", " CDD", " CDD « Senior »",
				" CDD à objet défini", " Apprentissage", " Professionnalisation",
				" Intermittent", " Temps partiel",
				" Unique d’Insertion (CUI, CUI-CAE, CUI-CIE)", " Temporaire",
				" Saisonnier" };
		info_option.get(NoveauContrat).put("Type de contrat", tabTypeCT);

		String[] tabSubro = { "Oui", "Non", "Je ne sais pas" };
		info_option.get(Arret).put("Subrogation", tabSubro);

		String[] tabArretL = { "Maladie", "Maternité", "Paternité" };
		info_option.get(Arret).put("Motif", tabArretL);

		String[] tabArretA = { "Oui", "Non", "Je ne sais pas" };
		info_option.get(Accident).put("Y-a-t-il un arrêt de travail",
				tabArretA);

		String[] tabCarac = { "Oui", "Non" };
		info_option.get(Accident).put("Réserves sur le caractère professionnel",
				tabCarac);

		String[] tabMotifFin = { "Démission", " Licenciement",
				" Rupture Conventionnelle", " Fin de contrat (CDD,…)",
				" Rupture anticipée", " Retraite", " Autre", "…" };
		info_option.get(Fin).put("Motif", tabMotifFin);

		Log.v("Alerte create_hashmap ", "Fin");
	}

	/**
	 * Copies the current text of each dropdown into infos, keyed by option label. It is a
	 * snapshot: text typed after this call is not in infos, and getPdf(String) prints infos as it
	 * stood at the last call.
	 */
	void get_info_option() {

		Log.v("Alerte get_info_option ", "Début");

		infos = new HashMap<String, String>();

		Log.v("Alerte get_info_option ", "infos - " + infos.size());

		if (info_option == null)
			Log.v("Alerte get_info_option ", "info_option IS NULL");
		else
			Log.v("Alerte get_info_option ", "info_option IS NOT NULL");

		// type must be one of the six strings in types; for any other, info_option.get(type) is
		// null and the loop throws. Each option key also needs a view in vues, which the interface
		// methods fill with the same keys just before.
		for (Map.Entry<String, String[]> entry : info_option.get(type)
				.entrySet()) {
			infos.put(entry.getKey(), vues.get(entry.getKey()).getText()
					.toString());
		}

		Log.v("Alerte get_info_option ", "Fin");
	}

	/**
	 * Adds one label plus dropdown row to optionLayout for each option of the current type. The rows are
	 * appended, so calling this twice on the same layout duplicates them.
	 */
	void create_interface(TextView dateLabelView, LinearLayout optionLayout, Context context) {

		Log.v("Alerte create_interface ", "Début");

		Log.v("Alerte create_interface ", "Alerte = " + this.toString());

		Log.v("Alerte create_interface ", "Alerte type = " + this.getType());

		// Building the tables here makes date_label and info_option exist before the lookups
		// below.
		create_hashmap();

		// Example: for type Arret the label reads "Début de l’arrêt : ".
		dateLabelView.setText(date_label.get(type) + " : ");

		// A fresh map drops the views of any earlier form, so get_info_option reads only rows
		// created by this call.
		vues = new HashMap<String, TextView>();

		for (Map.Entry<String, String[]> entry : info_option.get(type)
				.entrySet()) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with a null parent, so the row is attached only by the addView at the end
			// of the loop.
			final View c_alerte = inflater.inflate(R.layout.child_alerte_rh,
					null);

			TextView vue_label = (TextView) c_alerte
					.findViewById(R.id.alerte_option_label);
			final AutoCompleteTextView vue_edit = (AutoCompleteTextView) c_alerte
					.findViewById(R.id.alerte_option_edit);

			vue_label.setText(entry.getKey() + " : ");

			// The option's fixed answers become the dropdown suggestions; the field still accepts
			// free text.
			vue_edit.setAdapter(new ArrayAdapter<String>(context,
					android.R.layout.simple_dropdown_item_1line, Arrays.asList(entry.getValue())));

			vues.put(entry.getKey(), vue_edit);

			// Showing the list on click and on focus lets the user pick without typing, since
			// AutoCompleteTextView otherwise waits for a typed prefix.
			vue_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					vue_edit.showDropDown();

				}
			});

			vue_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						vue_edit.showDropDown();
					}

				}
			});

			optionLayout.addView(c_alerte);

		}

		// Runs right after the rows exist, so infos starts with the rows' text at this point.
		get_info_option();

		Log.v("Alerte create_interface ", "Fin");
	}

	/**
	 * Same as create_interface, for an alert loaded from storage of the type strType.
	 */
	void create_interface_loadData(TextView dateLabelView, LinearLayout optionLayout, Context context,
			final String strType, String value) {

		create_hashmap();

		dateLabelView.setText(date_label.get(type) + " : ");

		vues = new HashMap<String, TextView>();

		// strType is kept in strTypeonLoad only; the labels and rows below still come from the
		// type field.
		strTypeonLoad = strType;

		for (Map.Entry<String, String[]> entry : info_option.get(type)
				.entrySet()) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View c_alerte = inflater.inflate(R.layout.child_alerte_rh,
					null);

			TextView vue_label = (TextView) c_alerte
					.findViewById(R.id.alerte_option_label);
			final AutoCompleteTextView vue_edit = (AutoCompleteTextView) c_alerte
					.findViewById(R.id.alerte_option_edit);

			vue_label.setText(entry.getKey() + " : ");

			vue_edit.setAdapter(new ArrayAdapter<String>(context,
					android.R.layout.simple_dropdown_item_1line, Arrays
					.asList(entry.getValue())));

			vues.put(entry.getKey(), vue_edit);

			vue_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					vue_edit.showDropDown();

				}
			});

			vue_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						vue_edit.showDropDown();
					}

				}
			});

			optionLayout.addView(c_alerte);

		}

		get_info_option();
	}

    public boolean getIsShared() {
    	return this.isShared;
	}
    
    public void setIsShared(boolean isShared) {
        this.isShared = isShared;
    }
    
	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getNom_societe() {
		return this.nom_societe;
	}

	public void setNom_societe(String nom_societe) {
		this.nom_societe = nom_societe;
	}

	public String getNom() {
		return this.nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getPrenom() {
		return this.prenom;
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	public String getTypeDarret() {
		return this.typeDarret;
	}

	public void setTypeDarret(String typeDarret) {
		this.typeDarret = typeDarret;
	}

	public String getFirstElement() {
		return this.firstElement;
	}

	public void setFirstElement(String firstElement) {
		this.firstElement = firstElement;
	}

	public String getSecondElement() {
		return this.secondElement;
	}

	public void setSecondElement(String secondElement) {
		this.secondElement = secondElement;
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

	List<String> pathImages = new ArrayList<String>();

	/**
	 * The list is stored, not copied, so later changes by the caller reach getPdf(String), which
	 * adds one picture per entry.
	 */
	public void setPathImages(List<String> pathImages) {
		
		pathImages.size();
		
		Log.v("pathsssss", "here");
		
		this.pathImages = pathImages;		
	}

	@Override
	public String toString() {
		return "Alerte [id=" + id + ", type=" + type + ", date=" + date
				+ ", nom_societe=" + nom_societe + ", nom=" + nom + ", prenom="
				+ prenom + ", typeDarret=" + typeDarret + ", comment="
				+ comment + ", isShared=" + isShared + ", image=" + image
				+ ", firstElement=" + firstElement + ", secondElement="
				+ secondElement + ", pathImage=" + pathImage + "]";
	}

	/**
	 * Writes to the public Downloads folder. A second call on the same day for the same company
	 * and name overwrites the file. If writing failed, the Uri names no file.
	 */
	public Uri getPdf(Uri pic) {
		Log.v("Alerte", "getPdf - Début");

		if (pic == null)
			Log.v("Alerte", "getPdf - pic IS NULL");
		else
			Log.v("Alerte", "getPdf - pic IS NOT NULL = " + pic);

		// The name holds company, last name and today's date but no first name: company "Soc" and
		// name "Nom" give "Soc_AlerteRH_Nom_" followed by yyyy_MM_dd and ".pdf".
		String filename = this.nom_societe + "_AlerteRH_" + this.nom + "_"
				+ new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".pdf";

		File pdfFile = new File(
				Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				filename);
		Document document = new Document();
		try {
			Log.v("Alerte", "getPdf - Try");

			// Creating the stream creates or truncates the file before anything is written, so an
			// exception later leaves a partial file, which the catch blocks delete.
			PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
			document.open();

			Log.v("Alerte", "getPdf - title");

			Paragraph title = new Paragraph("Alerte RH", new Font(
					FontFamily.HELVETICA, 22));
			title.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(title);

			Log.v("Alerte", "getPdf - societe");

			document.add(new Paragraph(this.nom_societe, new Font(
							FontFamily.HELVETICA, 11)));

			Log.v("Alerte", "getPdf - date");

			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

			// This is the alert's own date field as day/month/year, not the time of writing.
			document.add(new Paragraph(df.format(this.getDate()), new Font(
					FontFamily.HELVETICA, 11)));

			Log.v("Alerte", "getPdf - type_pa");

			document.add(new Paragraph(this.type, new Font(FontFamily.HELVETICA,
					11)));

			Log.v("Alerte", "getPdf - name");

			document.add(new Paragraph(this.prenom + " " + this.nom, new Font(
					FontFamily.HELVETICA, 11)));

			Log.v("Alerte", "getPdf - type");

			// The arrest line is printed for every alert type, and is empty after the label when
			// typeDarret was not set.
			document.add(new Paragraph("Type d'arrêt : " + this.typeDarret,
					new Font(FontFamily.HELVETICA, 11)));

			Log.v("Alerte", "getPdf - commentaire");

			document.add(new Paragraph("Commentaire : " + this.comment,
					new Font(FontFamily.HELVETICA, 11)));

			Log.v("Alerte", "getPdf - justificatif");

			document.add(new Paragraph("Justificatif :", new Font(
					FontFamily.HELVETICA, 11)));

			Image picImage;

			if (pic != null) {

				Log.v("Alerte", "getPdf - pic NOT NULL");

				// The Uri's path is read as a local file; a failure to read it lands in the
				// IOException branch.
				picImage = Image.getInstance(pic.getPath());
				// Scaled to a fixed 280 by 340 points whatever the source aspect ratio.
				picImage.scaleAbsolute(280, 340);
				document.add(picImage);

			} else {

				Log.v("Alerte", "getPdf - pic IS NULL");
			}

			document.close();

		} catch (IOException e) {
			Log.v("Alerte", "getPdf - Catch IOException " + e);
			e.printStackTrace();
			// A PDF short of its picture is not kept, so its upload fails as a missing file does.
			pdfFile.delete();
		} catch (DocumentException e) {
			Log.v("Alerte", "getPdf - Catch DocumentException " + e);

			e.printStackTrace();
			pdfFile.delete();
		} finally {
			Log.v("Alerte", "getPdf - Finally ");

			document.close();
		}

		Log.v("Alerte", "getPdf - Fin");

		return Uri.fromFile(pdfFile);

	}

	public Uri getPdf(String emise_par) {

		Log.v("Alerte", "getPdf with argument - Début");

		// Unlike getPdf(Uri), the first name follows a hyphen: company "Soc", name "Nom", first
		// name "Pre" give "Soc_AlerteRH_Nom-Pre_" plus today's yyyy_MM_dd and ".pdf", so same-day
		// calls for the same person overwrite the file.
		String filename = this.nom_societe + "_AlerteRH_" + this.nom + "-"
				+ this.prenom
				+ "_"
				+ new SimpleDateFormat("yyyy_MM_dd").format(new Date())
				+ ".pdf";

		Log.v("Alerte", "getPdf with argument - fileName = " + filename);

		File pdfFile = new File(
				Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				filename);
		Document document = new Document();

		try {

			Log.v("Alerte", "getPdf with argument - Try");

			PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
			document.open();

			// One blank paragraph reused as a spacer; each add inserts an empty line.
			Paragraph vide = new Paragraph(" ");

			Log.v("Alerte", "getPdf with argument - Try - title");

			Paragraph title = new Paragraph("Alerte RH", new Font(
					FontFamily.HELVETICA, 25));
			title.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(title);

			document.add(vide);

			Log.v("Alerte", "getPdf with argument - Try - type_pa");

			Paragraph type = new Paragraph(this.type, new Font(
					FontFamily.HELVETICA, 13));
			type.setAlignment(Paragraph.ALIGN_CENTER);

			document.add(type);

			document.add(vide);
			document.add(vide);

			Log.v("Alerte", "getPdf with argument - Try - date_e");

			// Time of writing the PDF, to the minute, as opposed to the alert date printed further
			// down.
			String date_e = new SimpleDateFormat("dd-MM-yyyy @ HH:mm")
					.format(new Date());
	
			document.add(new Paragraph(date_e, 
					new Font(FontFamily.HELVETICA, 11)));

			Log.v("Alerte", "getPdf with argument - Try - societe");

			document.add(new Paragraph("Société : " + this.nom_societe, new Font(
					FontFamily.HELVETICA, 11,
					Font.BOLD)));

			Log.v("Alerte", "getPdf with argument - Try - Emise par");

			document.add(new Paragraph("Emise par : " + emise_par, new Font(
					FontFamily.HELVETICA, 11)));

			document.add(vide);
			document.add(vide);

			Log.v("Alerte", "getPdf with argument - Try - Salarie");

			document.add(new Paragraph("Salarié(e) : " + this.prenom + " "
					+ this.nom, new Font(FontFamily.HELVETICA, 11)));

			Log.v("Alerte", "getPdf with argument - Try - Data declaration");

			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

			// Needs date_label filled by create_hashmap beforehand; the label follows the type,
			// e.g. "Date de reprise : " then the date for Reprise.
			document.add(new Paragraph(date_label.get(this.type) + " : "
					+ df.format(this.getDate()),
					new Font(FontFamily.HELVETICA, 11)));

			Log.v("Alerte", "getPdf with argument - Try - Info varié");

			// Prints the snapshot last taken by get_info_option, which may come from another
			// Alerte since infos is static; HashMap iteration fixes no line order.
			for (Map.Entry<String, String> entry : infos.entrySet()) {

				document.add(new Paragraph(entry.getKey()
						+ " : " + entry.getValue(), new Font(
								FontFamily.HELVETICA, 11)));

			}

			Log.v("Alerte", "getPdf with argument - Try - commentaire");

			document.add(new Paragraph("Commentaire : " + this.comment,
					new Font(FontFamily.HELVETICA, 11)));

			Log.v("Alerte", "getPdf with argument - Try - justificatif");

			document.add(new Paragraph("Justificatif :", new Font(
					FontFamily.HELVETICA, 11)));

			Image pic;

			Log.v("Alerte", "getPdf with argument - Try - Before pic");
			
			Integer sizePath = pathImages.size();
				
			Log.v("pathImagesSize", String.valueOf(sizePath));
			
			for (String item : pathImages) {

				Log.v("pathimages", item);
				
				pic = Image.getInstance(Uri.parse(item).getPath());
				pic.scaleAbsolute(280, 340);
				document.add(vide);
				document.add(pic);
			}

			document.close();

		} catch (IOException e) {

			Log.v("Alerte", "getPdf with argument - Catch - IOException : " + e);

			e.printStackTrace();
			// A PDF short of a picture is not kept, so its upload fails as a missing file does.
			pdfFile.delete();

		} catch (DocumentException e) {

			Log.v("Alerte", "getPdf with argument - Catch - DocumentException : "
					+ e);

			e.printStackTrace();
			pdfFile.delete();

		} finally {

			Log.v("Alerte", "getPdf with argument - finally ");

			document.close();
		}

		Log.v("Alerte", "getPdf with argument - Fin");

		return Uri.fromFile(pdfFile);

	}
}
