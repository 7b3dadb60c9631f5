package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import com.ralvavan.events.EventBus;
import com.ralvavan.framework.utils.FileUtils2;

/**
 * Manager for clippings files and application.
 * Allows to add, remove or move clippings univerally across application
 */
public class ClippingManager implements ClippingFilter {

    /**
     * This is resolved once, when the class loads, from the external storage root.
     */
    public static final String DEFAULT_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + "Clips";

    Context context;
    
    public String path = DEFAULT_DIRECTORY;
    public String thumbDirectory = ClippingManager.this.path + File.separator + ".thumbClips";
    
    ClippingClip lastClip;
    ClippingDirectory rootDirectory;
    private SharedPreferences preferences;

    /**
     * There is one manager per clips path. The constructor registers itself here, and destroy
     * removes it.
     */
    public static final Map<String,ClippingManager> instances = new HashMap<String,ClippingManager>();
    
    /**
     * Creates the clipping manager for given clip path
     * 
     * @param context
     *            The application context
     * @param clipsDirectoryPath
     *            The path of the folder where clips will be saved
     */
    private ClippingManager(Context context, String clipsDirectoryPath) {
        this.context = context;
        this.path = clipsDirectoryPath;
        // The initializer above used the default path, so the thumbnail folder is recomputed for
        // the actual path.
        this.thumbDirectory = this.path + File.separator + ".thumbClips";
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.rootDirectory = new ClippingDirectory(this.path);
        // The grid treats an expanded directory as the top level. It hides the header there and
        // offers folder creation.
        this.rootDirectory.setExpanded(true);
        loadDirectory(this.rootDirectory);
        // The manager also receives ClippingFilter events, and matches below handles renames.
        registerEvents();
        instances.put(this.path,this);
    }
    protected void registerEvents(){
    	EventBus.getInstance().register(ClippingFilter.class, this);
    }
    /**
     * Loads all clippings and folders into given directory
     * 
     * @param directory
     *            The directory to load into
     */
    public void loadDirectory(ClippingDirectory directory) {
    	directory.setChildren(ClippingDao.loadClippings(context,directory.getFilePath()));
    }

    /**
     * Removes given item from database and storage
     * 
     * @param item
     *            The item to remove
     */
    public void removeItem(ClippingItem item,ClippingDirectory parent,boolean update) {
    	// With update false the database is left unchanged. Directories are deleted recursively,
    	// and the item is removed from the parent even if its file is already gone.
    	if(update)
    		ClippingDao.removeClipping(context,item,parent.getFilePath());
    	File file = new File(item.getFilePath());
    	if(file.exists() && !file.isDirectory())
    		file.delete();
        else if(file.exists())
			FileUtils2.deleteRecursively(file.getAbsolutePath());
        parent.removeChild(item);
    }

    /**
     * Moves given item into given directory, adds the item and update in
     * storage
     * 
     * @param item
     *            The item to move
     * @param dirFrom
     *            The folder the item originally was
     * @param dirTo
     *            The folder to move to
     */
    public void moveItem(ClippingItem item, ClippingDirectory dirFrom, ClippingDirectory dirTo) {
    	// The file is moved first; the item's path and parent change to the new folder only if
    	// it was. A failed copy (logged) leaves the item in dirFrom, with its path there.
    	File file = new File(item.getFilePath());
    	ClippingDirectory target = moveFile(dirFrom.getFilePath(),file.getName(),dirTo.getFilePath()) ? dirTo : dirFrom;
    	item.setFilePath(target.getFilePath() + File.separator + file.getName());
    	dirFrom.removeChild(item);
    	target.addChild(item);
    }
    private boolean moveFile(final String inputPath,final String inputFile,final String outputPath) {

				InputStream in = null;
				OutputStream out = null;
				try {
					//create output directory if it doesn't exist
					File dir = new File (outputPath); 
					if (!dir.exists())
					{
					    dir.mkdirs();
					}
					
					in = new FileInputStream(inputPath + File.separator + inputFile);        
					out = new FileOutputStream(outputPath+File.separator + inputFile);

					// The move copies in 1 KB chunks and then deletes the source. Unlike a rename,
					// this also works across mount points.
					byte[] buffer = new byte[1024];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					in.close();

					// write the output file
					out.flush();
					out.close();

					// delete the original file
					new File(inputPath + File.separator + inputFile).delete();     
					return true;
				} 

				catch (FileNotFoundException fnfe1) {
					Log.e("tag", fnfe1.getMessage());
				}
				catch (Exception e) {
					Log.e("tag", e.getMessage());
				}
				return false;
    }
    /**
     * Saves a image to a new clipping file and adds it to the database
     * 
     * @param f
     *            The file to save to, you must provides the parent directory
     *            yourself
     * @param snap
     *            The snapshot to save
     */
    public void saveSnapshot(File f, Bitmap snap, String productId, String issueId, int articleIndex, int spreadIndex,
                    int viewIndex) {
        try {
            // The thumbnail is half size, for example 1000x800 becomes 500x400. It is written as
            // "clipthumb" plus the clip's name in the clip's own folder.
            Bitmap thumb = Bitmap.createScaledBitmap(snap, snap.getWidth() / 2, snap.getHeight() / 2, false);

            ensureThumbDirectory();

            File thumbFile = new File(f.getParent(), "clipthumb" + f.getName());
            FileOutputStream outStream = new FileOutputStream(thumbFile);
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
            IOUtils.closeQuietly(outStream);

            ClippingClip newClip = new ClippingClip(f);
            newClip.setTitleId(productId);
            newClip.setIssueId(issueId);
            newClip.setArticleIndex(articleIndex);
            newClip.setSpreadIndex(spreadIndex);
            newClip.setPageIndex(viewIndex);
            newClip.setThumbnailPath(thumbFile.getAbsolutePath());
            newClip.setFileName(FilenameUtils.removeExtension(f.getName()));
            // New clips are always recorded under the root directory, whatever f's parent is.
            ClippingDao.addClipping(context, newClip,rootDirectory.getFilePath());
            rootDirectory.addChild(newClip);
            lastClip = newClip;

        } catch (Exception e) {
            Log.d("ClientClippingActivity", "Error while saving snapshot: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Creates a directory and adds it to the given parent
     * 
     * @param parent
     *            The parent directory to add to
     * @param name
     *            The name to use to create the directory file with
     * @return The created directory, or null if it already exists or cannot be made
     */
    public ClippingDirectory createDirectory(ClippingDirectory parent, String name) {

        boolean success = false;
        ClippingDirectory dir = new ClippingDirectory(parent.getFilePath() + File.separator + name);
        dir.setFileName(name);
        File file = new File(dir.getFilePath());

		// A missing path leads to creation. An existing directory of that name, or a plain file
		// in its way (the folder cannot be made), makes the method return null.
		if ((!file.exists() || !file.isDirectory()) && file.mkdirs()) {
			success = true;
			parent.addChild(dir);
		}

        if (!success)
            dir = null;

        return dir;
    }

    public void saveRootDirectory() {
        ClippingDao.saveClippings(context, rootDirectory.getChildren(),rootDirectory.getFilePath());
    }

    private void ensureThumbDirectory() {
        File f = new File(thumbDirectory);
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
    }
    
	@Override
	public boolean matches(ClippingItem item, String fileNewName) {
		File oldFile = new File(item.getFilePath());
		File newFile;
		boolean bool = false;

		// Clip names get ".jpg" appended, while directory names are used as given.
		if(item.getFileType().equals(ClippingItem.FileType.FILETYPE_CLIP))
			newFile = new File(oldFile.getParentFile().getAbsolutePath(),fileNewName+".jpg");
		else
			newFile = new File(oldFile.getParentFile().getAbsolutePath(),fileNewName);

		// Nothing is renamed, and the item is left unchanged, when the old file is gone, the new
		// name is taken or the rename fails (a name with a "/" in it).
		if (oldFile.exists() && !newFile.exists() && oldFile.renameTo(newFile))
		{
			item.setFileName(fileNewName);
			item.setFilePath(newFile.getAbsolutePath());
			// The clips of a renamed folder are now in the new one.
			if (item instanceof ClippingDirectory)
				for (ClippingItem child : ((ClippingDirectory) item).getChildren())
					child.setFilePath(newFile.getAbsolutePath() + File.separator + new File(child.getFilePath()).getName());
			bool = true;
		}
		return bool;
	}

	public ClippingDirectory getRootDirectory()
	{
		return rootDirectory;
	}

    /**
     * The first call for a path builds the manager and loads it from storage. Later calls return
     * the cached one and ignore the context.
     */
    public static ClippingManager getInstance(Context context, String path) {
    	ClippingManager man = instances.get(path);
    	if(man == null)
    		return new ClippingManager(context, path);
    	else return man;
    }
    /**
     * The root is saved before the manager leaves the cache, so the next getInstance for this path
     * reloads the saved state.
     */
    public void destroy(){
    	saveRootDirectory();
    	instances.remove(path);
    	EventBus.getInstance().unregister(ClippingFilter.class, this);
    }
}
