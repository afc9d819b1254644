package com.obbedor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships as an asset file under the same name. The constructor copies it into
 * place before first use.
 */
public class BaseSQLiteOpenHelper extends SQLiteOpenHelper{
	
	Context mDbContext = null;
	
	public BaseSQLiteOpenHelper(Context context,String name,int version)	
	{
		// CursorFactory is set to null
		super(context, name, null,version );
		
		mDbContext = context;
		try
		{
			boolean isDBExists = isDBExists(name);
			
			
			// The copy happens only when no database file exists yet. An existing file is never
			// overwritten here.
			if(!isDBExists)
			{
				copyDefaultDBToDataFolder(name);
			}
			
			
		}
		catch (SQLiteException e) {
			System.out.println(e.getMessage());
		}
	}
	
	public Context getDBContext()
	{
		return this.mDbContext;
	}
	
	private boolean isDBExists(String inDBName)
	{
		try
		{
			File database = this.mDbContext.getDatabasePath(inDBName);
			if(database != null)
			{
				return database.exists();
			}
		}
		catch(NullPointerException nullPointerException)
		{
			return false;
		}
		
		return false;
	}
	
	/**
	 * Left empty because the schema comes from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}
	/**
	 * Any failure, such as a missing asset, closes the streams, removes the partly written file, so
	 * that the next start copies again, and is thrown on.
	 */
	private void copyDefaultDBToDataFolder(String inDBName) {

		InputStream inFile = null;
		OutputStream outFile = null;
		// open empty database
		File newDB = mDbContext.getDatabasePath(inDBName);

		try {
			// Opening existing database
			inFile = mDbContext.getAssets().open(inDBName);

			if(newDB.exists())
			{
				newDB.delete();
			}
			
			if(!newDB.getParentFile().exists())
			{
				// mkdir creates only the last directory level.
				newDB.getParentFile().mkdir();
			}
			outFile = new FileOutputStream(newDB.getAbsolutePath(), false);

			// transfer buffer bytes to database from data folder
			byte[] dbArray = new byte[1024];
			int length = 0;
			// read returns -1 at end of stream, which ends the loop. Data moves 1024 bytes at a
			// time.
			while ((length = inFile.read(dbArray)) > 0) {
				outFile.write(dbArray, 0, length);
			}

			// closing streams
			outFile.flush();
			
			inFile.close();
			outFile.close();

		} catch (Exception e) {
			try {
				if (inFile != null) inFile.close();
				if (outFile != null) outFile.close();
			} catch (IOException ignored) {
			}
			newDB.delete();
			throw new IllegalStateException("Cannot copy the database " + inDBName, e);
	}
}

}
