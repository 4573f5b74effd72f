package com.lordavia.magicbox;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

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

/**
 * Builds one XML file listing the audio, video and image entries that MediaStore reports for
 * external storage, and writes it as media_external.xml.
 */
public class ExternalMedia
{
	private File file = null;
	private String TAG = this.getClass().getName();
	private Context context = null;
	private DocumentBuilderFactory docFactory = null;
	private DocumentBuilder docBuilder = null;
	private Document doc = null;
	
	private Element rootElement = null;
	private Element audioElement = null;
	private Element videoElement = null;
	private Element imageElement = null;
	
	private ContentResolver cr = null;
	
	/**
	 * Static, so it is shared by every instance, and any constructor resets it to false. Only
	 * endDomDocument sets it to true, once the file is written.
	 */
	private static boolean isCompleted = false;
	private int totalCount = 0;
	private int progress = 0;
	private ProgressDialog progressBar = null;
	
	public ExternalMedia(Context context)
	{
		this.context = context;
		// Same file name as the other constructor, placed in CommonTasks.collectDir instead of a
		// given directory.
		file = new File(new File(CommonTasks.collectDir), "media_external.xml");

		isCompleted = false;
		this.totalCount = 0;
		this.progress = 0;
	}
	
	public ExternalMedia(Context context, File dir)
	{
		this.context = context;
		file = new File(dir, "media_external.xml");

		isCompleted = false;
		this.totalCount = 0;
		this.progress = 0;
	}
	
	/**
	 * Must run before any add*DomData call, since those append to doc and to the three section
	 * elements. The sections are always created in the order Audio, Video, Image, even if a
	 * section stays empty. On ParserConfigurationException the error is only logged and doc stays
	 * null.
	 */
	public void startDomDocument()
	{
		try
		{
			docFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docFactory.newDocumentBuilder();
			
			// root element
			doc = docBuilder.newDocument();
			rootElement = doc.createElement("ExternalMedia");
			doc.appendChild(rootElement);
			
			// set sub root element , its attris
			audioElement = doc.createElement("Audio");
			rootElement.appendChild(audioElement);
			
			videoElement = doc.createElement("Video");
			rootElement.appendChild(videoElement);
			
			imageElement = doc.createElement("Image");
			rootElement.appendChild(imageElement);
		}
		catch (ParserConfigurationException e)
		{
			Log.d(TAG, "Parser Error", e);
		}
		
	}

	//write the xml file
	public void endDomDocument()
	{
		//write the content into xml file
		TransformerFactory transformerFactory;
		Transformer transformer;
		StringWriter sw;
		DOMSource source;
		StreamResult result;
		String xmlString;
		BufferedWriter bw;
		
		try
		{
			transformerFactory = TransformerFactory.newInstance();
			transformer = transformerFactory.newTransformer();
			
			sw = new StringWriter();
            source = new DOMSource(doc);
            result = new StreamResult(sw);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // OutputKeys.INDENT only turns indenting on. The width of 2 spaces is set through the
            // Apache processor's own output property.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(source, result);
             
            xmlString = sw.toString(); 
            // FileOutputStream replaces whatever an earlier run wrote to this file.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            try
            {
                bw.write(xmlString);
                bw.flush();
            }
            finally
            {
                bw.close();
            }
            isCompleted = true;
            
            Log.d(TAG,"External Media info collection completed successfully");
		}
		catch(Exception e)
		{
			Log.d(TAG,"XML Write Error"+e.getMessage());
		}
		finally
		{
			docFactory = null;
			docBuilder = null;
			doc = null;
			rootElement = null;
			audioElement = null;
			videoElement = null;
			imageElement = null;
		}
	}
	
	//This method used to write audio file content
	public void addAudioDomData(String id, String name, String title, String album, String artist, String type, String path)
	{
		Element el =  null;
		Element  mediaElement = null;
		
		mediaElement = doc.createElement("Media");
		mediaElement.setAttribute("id", id);
		audioElement.appendChild(mediaElement);
		
		el =  doc.createElement("Name");
		el.appendChild(doc.createTextNode(name));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Title");
		el.appendChild(doc.createTextNode(title));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Album");
		el.appendChild(doc.createTextNode(album));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Artist");
		el.appendChild(doc.createTextNode(artist));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Type");
		el.appendChild(doc.createTextNode(type));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Path");
		el.appendChild(doc.createTextNode(path));
		mediaElement.appendChild(el);
		
		progress++;
	}
	
	//This method used to write video file content
	public void addVideoDomData(String id, String name, String title, String album, String artist, String type, String path)
	{
		Element el =  null;
		Element  mediaElement = null;
		
		mediaElement = doc.createElement("Media");
		mediaElement.setAttribute("id", id);
		videoElement.appendChild(mediaElement);
		
		el = doc.createElement("Name");
		el.appendChild(doc.createTextNode(name));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Title");
		el.appendChild(doc.createTextNode(title));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Album");
		el.appendChild(doc.createTextNode(album));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Artist");
		el.appendChild(doc.createTextNode(artist));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Type");
		el.appendChild(doc.createTextNode(type));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Path");
		el.appendChild(doc.createTextNode(path));
		mediaElement.appendChild(el);

		progress++;
	}
	
	//This method used to write image file content
	public void addImageDomData(String id, String name, String title, String type, String path)
	{
		Element el =  null; 
		Element mediaElement = null;
		
		mediaElement = doc.createElement("Media");
		mediaElement.setAttribute("id", id);
		imageElement.appendChild(mediaElement);
		
		el =  doc.createElement("Name");
		el.appendChild(doc.createTextNode(name));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Title");
		el.appendChild(doc.createTextNode(title));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Type");
		el.appendChild(doc.createTextNode(type));
		mediaElement.appendChild(el);
		
		el = doc.createElement("Path");
		el.appendChild(doc.createTextNode(path));
		mediaElement.appendChild(el);
		
		progress++;
	}
	
	/**
	 * The order is fixed: build the empty document, fill it from the three cursors, write it, then
	 * close the cursors. totalCount is the sum of the three row counts, e.g. 10 audio + 2 video +
	 * 30 image = 42. progress rises only for rows added without an exception, so it can end below
	 * totalCount. Both are reset to 0 at the end, so they only mean something while this method is
	 * running.
	 */
	public void readMedia()
	{
		isCompleted = false;
		startDomDocument();
		
		cr = context.getContentResolver();
		Cursor audioCursor = null;
		Cursor videoCursor = null;
		Cursor imageCursor = null;
		int audioCount = 0;
		int videoCount = 0;
		int imageCount = 0;
		
		totalCount = 0;
		progress = 0;

		audioCursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		
		// A query that returns null, e.g. with the provider unavailable, counts as no rows.
		audioCount = audioCursor == null ? 0 : audioCursor.getCount();
		videoCount = videoCursor == null ? 0 : videoCursor.getCount();
		imageCount = imageCursor == null ? 0 : imageCursor.getCount();
		
		totalCount = audioCount + videoCount + imageCount;

		// A section with no rows is skipped, and its element is written out empty.
		if(audioCount > 0)
		{
			getAudio(audioCursor);
		}
		if(videoCount > 0)
		{
			getVideo(videoCursor);
		}
		if(imageCount > 0)
		{
			getImage(imageCursor);
		}
		endDomDocument();

		if(audioCursor != null)
		{
			audioCursor.close();
		}
		if(videoCursor != null)
		{
			videoCursor.close();
		}
		if(imageCursor != null)
		{
			imageCursor.close();
		}
		audioCursor = null;
		videoCursor = null;
		imageCursor = null;	
		
		totalCount = 0;
		progress = 0;
		cr = null;
	}
	
	//This method used to get audio data to write in xml
	private void getAudio(Cursor cursor)
	{
			String id = null;
			String name = null;
			String title = null;
			String album = null;
			String artist = null;
			String type = null;
			String  path = null;
			long size = 0 ;
			long duration = 0;
			long dateAdded = 0;
			long dateModified = 0;
		
		while(cursor.moveToNext())
		{
			try
			{	
				// If a column is not in the result, its index is -1 and the read fails. Only this
				// row is then dropped.
				id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
				name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
				title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
				album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
				artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
				type = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
				duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
				dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
				dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
				
				addAudioDomData(id,name,title,album,artist,type,path);
			}
			
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	//This method used to get video data to write in xml
	private void getVideo(Cursor cursor)
	{
	
		String id = null;
		String name = null;
		String title = null;
		String album = null;
		String artist = null;
		String type = null;
		String  path = null;
		long size = 0 ;
		long duration = 0;
		long dateAdded = 0;
		long dateModified =0;
		
		while(cursor.moveToNext())
		{
			try
			{
				id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
				title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
				album = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ALBUM));
				artist = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.ARTIST));
				type = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
				duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
				dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
				dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
				
				addVideoDomData( id, name, title,album,artist,type,path);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	//This method used to get image data to write in xml
	private void getImage(Cursor cursor)
	{
		String id = null;
		String name=null;
		String title = null;
		String type = null;
		String path = null;
		long size = 0;
		long dateAdded = 0;
		long dateModified = 0;
		
		while(cursor.moveToNext())
		{
			try
			{
				id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
				type = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));	
				dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
	
				addImageDomData(id, name, title, type, path);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
