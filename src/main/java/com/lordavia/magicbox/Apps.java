/*
 * Collects the launcher-visible apps on the device and writes them as indented XML to apps.xml in
 * a collect directory. readApps drives the sequence: startDomDocument builds an empty DOM with an
 * Apps root, addDomData appends one Application element per app, and endDomDocument writes the
 * document to the file and drops the DOM. addDomData works only between those two calls, because
 * doc and rootElement are null outside them. isCompleted is a static flag shared by all instances
 * and becomes true only after the file is written.
 */
package com.lordavia.magicbox;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Apps {
	private DocumentBuilderFactory docFactory = null;
	private DocumentBuilder docBuilder = null;
	private Element rootElement = null;
	private Document doc = null;
	private Context context;
	private File file = null;
	private String TAG = getClass().getName();
	/**
	 * Static, so constructing any new Apps instance resets it for every other instance as well.
	 */
	private static boolean isCompleted;
	/**
	 * totalCount is the number of matched activities and progress the number of elements added;
	 * readApps sets both back to zero after writing.
	 */
	private int totalCount;
	private int progress;
	private ProgressDialog progressBar = null;
	private File rootDir;
	private ContentResolver cr;

	public Apps(Context context)
	{
		this.context = context;
		// The default target is CommonTasks.collectDir; the second constructor lets the caller
		// choose the directory.
		file = new File(new File(CommonTasks.collectDir),"apps.xml");
		isCompleted = false;
		totalCount = 0;
		progress = 0;
		rootDir = new File(CommonTasks.collectDir);
	}
	
	public Apps(Context context,File dir)
	{
		this.context = context;
		file = new File(dir,"apps.xml");
		isCompleted = false;
		totalCount = 0;
		progress = 0;
		rootDir = dir;
	}
	public void startDomDocument()
	{
		try
		{
			docFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();
			rootElement = doc.createElement("Apps");
			doc.appendChild(rootElement);
		}
		catch(ParserConfigurationException pce)
		{
			Log.d(TAG,"Parser Error",pce);
		}

	}

	public void endDomDocument()
	{
		try
		{
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			StringWriter sw = new StringWriter();
			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(sw);
			// Pretty-prints with two-space indentation.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(source, result);
			String xmlString = sw.toString();
			// The XML is built fully in memory first; the OutputStreamWriter has no charset
			// argument, so the file uses the platform default encoding.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			try
			{
				bw.write(xmlString);
				bw.flush();
			}
			finally
			{
				bw.close(); 
			}
			// Reached only if both the transform and the write succeed; any exception is only
			// logged and leaves isCompleted false.
			isCompleted = true;
			Log.d(TAG,"Apps info collection completed successfully");
		}
		catch(Exception e)
		{
			Log.d(TAG,"XML Write Error"+e.getMessage());
		}
		finally
		{
			// Released even after a failure, so addDomData cannot run again until startDomDocument
			// is called.
			docFactory=null;
			docBuilder=null;
			doc = null;
			rootElement = null;
		}

	}

	public void addDomData(String name,String packageName,String path,String permission,String icon)
	{
		// Each field becomes a child element holding a text node; readApps passes empty strings in
		// place of nulls.
		Element application = doc.createElement("Application");
		rootElement.appendChild(application);


		Element nameElement = doc.createElement("Name");
		nameElement.appendChild(doc.createTextNode(name));
		application.appendChild(nameElement);

		Element packageNameElement = doc.createElement("PackageName");
		packageNameElement.appendChild(doc.createTextNode(packageName));
		application.appendChild(packageNameElement);

		Element locationElement = doc.createElement("Location");
		locationElement.appendChild(doc.createTextNode(path));
		application.appendChild(locationElement);

		Element permissionElement = doc.createElement("Permissions");
		permissionElement.appendChild(doc.createTextNode(permission));
		application.appendChild(permissionElement);

		Element iconElement = doc.createElement("Icon");
		iconElement.appendChild(doc.createTextNode(icon));
		application.appendChild(iconElement);
		progress++;

	}

	public void readApps()
	{
		isCompleted = false;
		startDomDocument();
		cr = context.getContentResolver();
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		// ACTION_MAIN with CATEGORY_LAUNCHER matches only launcher activities, so packages without
		// one are left out, and an app with several launcher activities yields one entry per
		// activity.
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> pkgAppsList = manager.queryIntentActivities(mainIntent, 0);
		File outDir = new File(rootDir, "Apps");
		// mkdir creates a single level, so this folder is created only when rootDir already
		// exists.
		if (!outDir.exists())
			outDir.mkdir();
		if(pkgAppsList != null)
		{
			totalCount = pkgAppsList.size();
			for (ResolveInfo info : pkgAppsList)
			{
				try
				{
					// The recorded location is the APK path taken from publicSourceDir.
					File apkFile = new File(info.activityInfo.applicationInfo.publicSourceDir);
					String packageName = info.activityInfo.packageName;
					// One fixed package name is always left out of the list.
					if(packageName.equals("com.lordavia.sstandroid"))
						continue;
					String name = getApplicationName(manager,packageName);
					String permission = info.activityInfo.permission;
					if(packageName==null)
						packageName = "";
					if(name==null)
						name = "";
					if(permission==null)
						permission = "";
					// The icon field is always written empty.
					addDomData(name,packageName, apkFile.getAbsolutePath(),permission,"");
				}
				catch (Exception e) 
				{
					// An error while reading one app skips only that app, and the loop continues.
					e.printStackTrace();
				}
			}
		}
			endDomDocument();
			totalCount = 0;
			progress = 0;
	
			cr = null;
	}

	private  String getApplicationName(PackageManager manager,String packageName) {
		ApplicationInfo ai;
		try {
			ai = manager.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		// Packages that cannot be resolved are labelled "(unknown)".
		return (ai != null ? manager.getApplicationLabel(ai) : "(unknown)").toString();
	}
	
	/**
	 * Writes the bitmap as a PNG under rootDir/photoDirName/Apps, replacing any file of the same
	 * name; PNG is lossless, so the quality value 90 is ignored. Returns false if opening, writing
	 * or closing throws.
	 */
	private boolean saveImageToPng(Bitmap myBitmap,String filename)
	{
		boolean ret = false;
			File photoDir = new File(rootDir,CommonTasks.photoDirName);
			File myDir = new File(photoDir,"Apps");
			
			if(!myDir.exists())
				myDir.mkdir();
			
			File file = new File (myDir, filename);
			if (file.exists ()) file.delete (); 

			try {
				FileOutputStream out = new FileOutputStream(file);

				try {
					myBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}

		return ret;
	}
	
}
