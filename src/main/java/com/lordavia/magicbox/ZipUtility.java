/*
 * Writes lists of files into a flat zip in which each entry is named by the file's name alone, and
 * reads back single entries or a whole archive. Both createZipFile overloads return false on an IO
 * error instead of throwing. The one that takes a path copies each file inline; the one that takes
 * a File hands each file to addToZipFile. The getFileInputStream overloads return a stream
 * positioned at the matching entry, so reading it yields that entry's bytes. extractFiles unpacks
 * an archive into a folder beside it that is named after it.
 */
package com.lordavia.magicbox;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtility {
  
	
	public static boolean createZipFile(String zipFilename,ArrayList<File> sourcesFilenames)
	{
		boolean status = false;
		int len;
	    byte[] buf = new byte[1024];
	    try{
		    // An existing file at this path is overwritten.
		    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilename));
		    try {
		      for (File filename: sourcesFilenames) {
		        FileInputStream in = new FileInputStream(filename);
		        try {
		          // Entries carry only the file name. Two files with the same name, for example
		          // from different folders, make putNextEntry throw a ZipException, and the method
		          // returns false.
		          out.putNextEntry(new ZipEntry(filename.getName()));
		          while ((len = in.read(buf)) > 0) {
		            out.write(buf, 0, len);
		          }
		          out.closeEntry();
		        } finally {
		          in.close();
		        }
		      }
		    } finally {
		      out.close();
		    }
		    // true is set only after every entry is written and the stream is closed.
		    status = true;
	    }catch(IOException ioe){}
	    return status;
	}
    /**
      * Creates a zip file at the specified path containing the specified files.
      */

    public static boolean createZipFile(File zipFile, ArrayList<File> files) {
    	 
        boolean ret = false;
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(fos);
            try {
                for (File file : files)
                    addToZipFile(file, zos);
            } finally {
                zos.close();
                fos.close();
            }
            ret = true;
        }
        catch (FileNotFoundException e) 
        {e.printStackTrace();}
        catch (IOException e) 
        {e.printStackTrace();}
        
        return ret;
    }

    /**
     * Adds the specified file to the zip file.
     * 
     */
    public static void addToZipFile(File file, ZipOutputStream zos) throws FileNotFoundException, IOException {
    	
        String fileName = file.getName();

        System.out.println("Writing '" + fileName + "' to zip file");
        
        FileInputStream fis = new FileInputStream(file);
        try {
            ZipEntry zipEntry = new ZipEntry(fileName);
            zos.putNextEntry(zipEntry);
            
            byte[] bytes = new byte[1024];
            int length;
            // read returns -1 at the end of the file and 0 only for an empty buffer, so this loop
            // ends at end of file.
            while((length = fis.read(bytes)) >= 0) {
                zos.write(bytes, 0, length);
            }
            zos.closeEntry();
        } finally {
            fis.close();
        }
    }
  
	
	/**
	 * Returns an inputstream of a file inside the zip file. 
	 * 
	 * @param zipFile
	 * @param fileName
	 * @return The inputstream of the file.
	 * @throws IOException
	 */
	public static ZipInputStream getFileInputStream(FileInputStream zipFile, String fileName) throws IOException
	{
	  // If no entry matches, the loop runs past the last entry, and reading the returned stream
	  // gives no data.
	  ZipInputStream zin = new ZipInputStream(zipFile);
	  ZipEntry ze;
	  while((ze = zin.getNextEntry()) != null)
	  {
	        if (ze.getName().equals(fileName))
	        {
	                break;
	        }
	  }
	  return zin;
	}
	
	  // alternate method to get inputstream directly from zip file
	public static InputStream getFileInputStream(File zip, String entry) throws IOException
    {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
        
		ZipEntry ze;
        String name;
        while( (ze = zin.getNextEntry()) != null) 
        {
            // Only the part after the last "/" is compared, so "docs/a.txt" matches "a.txt". The
            // first such entry wins.
            name = ze.getName().substring(ze.getName().lastIndexOf("/") + 1);
            if( name.equals(entry) ) {
                return zin;
            }
        }
        // The stream is closed before the throw, so a missing entry leaves no open file behind.
        zin.close();
        throw new EOFException("Cannot find " + entry );
    }
	
	 public static void extractFiles(String zipFilePath) throws FileNotFoundException, IOException 
	 {
		int len;
		File zip = new File(zipFilePath);
	 
		// If the zip does not exist, nothing is extracted and no error is raised.
		if(zip.exists())
		{
			String name = zip.getName();
			// The extension is stripped, so "backup.zip" gives the folder "backup". A name with no
			// dot makes index -1, and substring then throws.
			int index = name.lastIndexOf('.');
			name = name.substring(0, index);
	
			File outDir =  new File(zip.getParent(), name);
			outDir.mkdir();
	   
			InputStream is = new FileInputStream(zip);
			ZipInputStream zis = new ZipInputStream(is);
	     
			byte[] buff = new byte[1024];
	 
			ZipEntry ze;
			// The trailing separator keeps a sibling such as "backup2/x" from passing the prefix
			// check made against "backup".
			String outDirPath = outDir.getCanonicalPath() + File.separator;
	  
			try {
				while((ze = zis.getNextEntry()) != null) {
			   
					File outFile = new File(outDir, ze.getName());
					// Rejects entries such as "../a.txt" that resolve outside outDir; the finally
					// below closes both streams.
					if (!outFile.getCanonicalPath().startsWith(outDirPath)) {
						throw new IOException("Entry is outside of the target folder: " + ze.getName());
					}
					// A folder entry only creates its folder; a file's folders are created first.
					if (ze.isDirectory()) {
						outFile.mkdirs();
						continue;
					}
					outFile.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(outFile);
			 
					try {
						while( (len = zis.read(buff)) > 0)
							fos.write(buff, 0, len);
					} finally {
						fos.close();
					}
				}
			} finally {
				zis.close();
				is.close();
			}
		}
	 }
}
