/*
 * Holds the app's shared session state in one lazily created object and manages the SQLite file
 * runstar.db behind it. A caller first supplies a Context through setMain or setContext, then
 * calls createDb. createDb builds the tables when the system table is missing, then either
 * upgrades the schema step by step or offers to delete the file. loadSystemData then copies the
 * single system row into fields, and getSessionData fills the per-session fields from one sessions
 * row. The remember and learn methods write and read single system columns named by storeFields,
 * all through the shared db handle, which several methods reopen from the static context when it
 * is closed.
 */
package com.galdebex.rowhead;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.maps.model.LatLng;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Most state lives in public mutable fields that callers read and write directly; the database
 * methods fill part of them from the system and sessions rows.
 */
public class sessionData {
	/**
	 * Shared handle to runstar.db; it is null until createDb assigns it, and getSessionData,
	 * loadSystemData, createTables and checkSubscription reopen it through context when it has
	 * been closed.
	 */
	public SQLiteDatabase db;

    /**
     * Version written into a newly created system row, and also the lowest stored version that
     * createDb upgrades in place. A fresh file therefore starts at 44 and upgradeDb carries it
     * step by step to 62.
     */
    int CURRENT_DB_VERSION = 44;
	
    public boolean isTransmitterEnabled=false;    
    public boolean isHeartrateEnabled=false;
    public boolean isGpsEnabled=false;
        
    /**
     * Set by setMain; createDb opens the database from it when db is null, while every other
     * reopen goes through context instead.
     */
    static private Context parent;
    
    public String splits="";

    public int id;   
    /**
     * Read from the system row in createDb and advanced one step at a time inside upgradeDb.
     */
    int version;      
    public int ageY;    
    public int weightKg;
    public double posLat=0.0;
    public double posLong=0.0;
    public double posAlt=0.0;
    public int stroke=0;
    public int heartRate=0;    
    public int avHeartRate=0; 
    public int maxHeartRate=0;     
    public int totalHeartRate=0;     
    public int readingsHeartRate=0;     
    public int startingStrokeNumber=-1;
    public int rate=0;
    public double calories;
    public double myEnergy;
    public double myMaxEnergy;
    public double myAvEnergy;  
    public int myReadingsEnergy;  
    public double myTotalEnergy;  
    public double distance=0.0;
    public long lastDt=0;
    public String forceData="";
    public String sessionName="Session";
    public int calibration=75;
    public double metersClimbedInPast10s=0.0;
    public double metersClimbedLastReading=0.0;
    public double fractionalGradient=0.0;
    public int sex=0;
    public String sessionType="Training session";
    public String oar="not set";
    public String boatSize="Single";
    public String boatConfiguration="Coxless";
    public String position="Stroke";
    public int boatPosition;
    public String club;
    public String squad;
    public String heartRateSerial=null;
    public int totalPower=0; 
    public String oarSerial=null;
    public String userName="Rower";
    public String email;
    public String password;
    public double gpsAccuracy=50;
    public String gpsString;
    public boolean linkEnabled=false;
    public String linkAddress="";
    public int durationSeconds = 0;    
    public int durationMinutes = 0;    
	public int showSession;
    public int timedPieceSeconds=0;
    public boolean isForceGraphShowing=false;
    public boolean isEnergyGraphShowing=false;
    public boolean isHeartRateGraphShowing=false; 
    public boolean isSpeedGraphShowing=false; 
    public boolean isAccelGraphShowing=false; 
    public boolean isCompareGraphShowing=false;
    public int someValueIWantToKeep;
    /**
     * The single instance handed out by getInstance.
     */
    private static sessionData mInstance = null;
    public String gym="";
    public boolean isPremium=true;
    /**
     * Set by setContext and used for every reopen of runstar.db after the first, for the toasts
     * and for the upgrade dialog, so it has to be set before createDb runs.
     */
    static private Context context;
    public double speedKMH=0.0;
    public double scaledPower;
    public int rawForce;
    public int readingsSpeed=0;
    public long gpsLastReadingTime=0;
    public double speedMS=0.0;
    public double totalSpeedKMH=0.0; 
    public int speedReadings=0;
    public double avSpeedKMH=0.0;
    public double maxSpeedKMH=0;
    public boolean maxSpeedHasChanged=false;
    public double lastMarkerDistance=0.0;
    public double lastRouteDistance=0.0;   
    public double autoStopDistance=1000000;    
    Dialog deleteDialog;    
    public boolean allowAutoPause=true;    
    public long lastCheckedSubscriptionStatus=0;
    public double climb;   
    public int power;
    public LatLng lastRouteLatLng;
    public double lastRouteSplitDistance;
    public long lastRouteSplitTime;    
    public String photos="";
    public String GCMRegistrationId="";    
	public String friends="";

	public VideoView vvFbPreview;
	public TextView tvActivityLog;
//datetime is when the session was begun:
     public long datetime;
     public String sDatetime;//String form for print to screen
     public String markers;	//For session
     public String route;	//For session
     public int timeS;	//For session
     public String comment;	//For session
     public int ratingOverall;	//For session
     public int ratingEasy;	//For session
     public int ratingWhereRoad;	//For session
     public int ratingWhereOffRoad;	//For session
     public int ratingHilly;	//For session
     public int ratingPicturesque;	//For session
     public String routeName=""; //For session
     public String routeSplits=""; //For session
     public boolean showRoutes=false;
     public boolean usingStoredRoute=false;    
     public int activityType=0;   
     public String storedRouteName="";
     public String storedRoute="";
     public String storedMarkers="";
     public String activityName="Running";
     public String uriPicture="";
     public String uriSelfie="";
     public String selfie="";
     public String status="";
     
     public static final int SEX_MALE=0;
     public static final int SEX_FEMALE=1;  
     
     public static final int ACTIVITY_TYPE_RUNNING=0;
     public static final int ACTIVITY_TYPE_CYCLING=1;
     public static final int ACTIVITY_TYPE_ROWING=2;
     public static final int ACTIVITY_TYPE_GYM=3;
     public static final int ACTIVITY_TYPE_SWIM=4;
     public static final int ACTIVITY_TYPE_COX=5;
     
     
	/**
	 * Each per-position array has eight slots, the same count as the coxEnergy1 to coxEnergy8
	 * columns added to sessions in upgrade step 60 to 61.
	 */
	public int[] energy = new int[8];//this stores max each stroke
	public int[] maxEnergy = new int[8];//this stores max each stroke
	public int[] avEnergy = new int[8];
	public int[] totalEnergy = new int[8];
	public int[] totalEnergyReadings = new int[8];
	public int[] lastStroke = new int[8];//this checks if stroke has changed
	public String[] names = new String[8];
     
	public String[] coxEnergy = new String[8];

public boolean settingUpHR=false;
         
    protected sessionData()
    {
        // single object init
    }
    
    /**
     * Stored in a static field, so the context stays shared by the single instance after this call
     * returns.
     */
    public void setMain(Context _parent)
    {
    	parent = _parent;
    }
    /**
     * Synchronized so that two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized  sessionData getInstance()
    {
        if(mInstance== null)
        {
//db is not opened here, so before using any db routines call createDb() and loadSystemData()
            mInstance = new sessionData();
        }
        return mInstance;
    }
    
	/**
	 * Names the system-table columns that remember and the learn methods may address. toString
	 * returns the column name, which is spliced into the SQL text, so only these fixed names ever
	 * reach a statement.
	 */
	public static enum storeFields
	{
		datetime("datetime")
		,version("version")
		,username("username")
		,password("password")
		,useLinearAccelerometer("useLinearAccelerometer")
		,subscribed("subscribed")
		,lastCheckedSubscriptionDate("lastCheckedSubscriptionDate")
		,pin("pin");
		
	    private String stringValue;
	    storeFields(String toString) {
	        stringValue = toString;
	    }
	
	    @Override
	    public String toString() {
	        return stringValue;
	    }
		
	}
    
	/**
	 * Binds the value as a parameter. The update has no WHERE clause, so it changes every system
	 * row; createTables inserts exactly one row, and loadSystemData treats any other count as
	 * corruption.
	 */
	public void remember(storeFields field,String value)
	{
		String sql="update system set "+field.toString()+" =?";
		db.execSQL(sql, new Object[]{value});

	}
	/**
	 * A long prints only as digits with an optional minus sign, so it is written into the SQL text
	 * rather than bound; 1500 becomes "update system set datetime=1500".
	 */
	public void remember(storeFields field,long value)
	{
		String sql="update system set "+field.toString()+"="+value;
		db.execSQL(sql);

	}
	public void remember(storeFields field,int value)
	{		
		String sql="update system set "+field.toString()+"="+value;
		db.execSQL(sql);

	}
	/**
	 * Reads the named column from the first system row. moveToFirst is not checked, so at least
	 * one row must exist.
	 */
	public String learnString(storeFields field)
	{
		String sql="Select * from system";

		String str="";
        Cursor res =  db.rawQuery(sql, null ); 
        res.moveToFirst();
        str=res.getString(res.getColumnIndex(field.toString()));
        res.close();
       
		return str;
	}
	/**
	 * Same first-row read as learnString, fetching the column as a long.
	 */
	public long learnLong(storeFields field)
	{
		long value=0;
		String sql="Select * from system";

        Cursor res =  db.rawQuery(sql, null ); 
    	res.moveToFirst();
		value=res.getLong(res.getColumnIndex(field.toString()));    	
        
    	res.close();

		return value;
	}
	/**
	 * Same first-row read as learnString, fetching the column as an int.
	 */
	public int learnInt(storeFields field)
	{
		int value=0;
		String sql="Select * from system";

        Cursor res =  db.rawQuery(sql, null ); 
    	res.moveToFirst();
		value=res.getInt(res.getColumnIndex(field.toString()));    	
        
    	res.close();

		return value;
	}
	

	

    /**
     * Reports the network as present when a name lookup of google.com returns without throwing;
     * any exception from the lookup leaves the result false. The lookup blocks the calling thread
     * until it resolves or fails.
     */
    public boolean isInternetAvailable()
    {
    	boolean isInternetPresent=false;
    	try
    	{
    	    InetAddress ipAddr = InetAddress.getByName("google.com");
    	    
    	    if (!ipAddr.equals(""))
    	    {
    	    	isInternetPresent=true;
    	    }
    	} catch (Exception e) {
    	    //ERROR; Not connected
    	}
    	return isInternetPresent;
    }    
    public void checkSubscription()
    {
		// The handle may have been closed by createDb or by an error path, so it is reopened from
		// context first; db must not be null here.
		if (!db.isOpen())
		{
			db = this.context.openOrCreateDatabase("runstar.db", SQLiteDatabase.OPEN_READWRITE, null);
		}
		Cursor res=db.rawQuery("Select * from system", null );
		res.moveToFirst();		
		// gets the premium status    	    
    	int isPremium = res.getInt(res.getColumnIndex("subscribed"));    
		// gets the last checked subscription date    	    
    	long lastCheckedDate = res.getLong(res.getColumnIndex("lastCheckedSubscriptionDate"));    
		res.close();
		// Any nonzero subscribed value counts as premium.
		if (isPremium != 0)
		{
			//currently premium, how long since last checked?
			
			long dateNow=System.currentTimeMillis();
			
			// Whole days come from integer division of milliseconds, so 2.5 days, 216000000 ms,
			// gives 2.
			long daysSinceCheck = ( dateNow - lastCheckedDate ) / 1000 / 60 / 60 / 24;
			
		}
	}
	public void checkSubsriptionWithIAB() {
	}
/**
 * Adds a nullable TEXT column. Any SQLiteException, for example when the column already exists, is
 * logged and ignored, so calling it again for the same column only writes a warning.
 */
public void addTextColumn(String table, String column) {
	
	String sql="";

	
		sql = "alter table "+table+" add column " + column + " TEXT";
		
		try {
			db.execSQL(sql);
			
		} catch (SQLiteException e) {
			// fail, most likely because exists
			Log.w("setup", "Failed to create add "+column+". Most likely it already exists, which is fine.");
		}

}

/**
 * Like the two-argument form but with a default. defaultValue is placed between single quotes as a
 * SQL string literal, and rows that already exist read that default once the column is added.
 */
void addTextColumn(String table,String column,String defaultValue)
{
	String sql="";
	
	
	sql="alter table "+table+" add column "+column+" TEXT DEFAULT '"+defaultValue+"'";
	
	try
	{
		db.execSQL(sql);
		
	} catch (SQLiteException e) {
		// fail, most likely because exists
		Log.w("setup", "Failed to create add "+column+". Most likely it already exists, which is fine.");
	}
	
	return;
}
	
/**
 * Builds the full schema for a new file. createDb calls it only when sqlite_master has no system
 * table, so the CREATE INDEX statements and the sessionData CREATE TABLE, which lack IF NOT
 * EXISTS, run against an empty schema.
 */
public void createTables()
{
	
	// db must already be assigned by createDb; a closed handle is reopened through context.
	if (!db.isOpen())
	{
		db = this.context.openOrCreateDatabase("runstar.db", SQLiteDatabase.OPEN_READWRITE, null);
	}
	
	
	
//SYSTEM
	String sql = "CREATE TABLE IF NOT EXISTS system" + " (id INTEGER PRIMARY KEY"+","
   		 + "datetime" + " INTEGER" + ","
   		 + "version" + " INTEGER DEFAULT " + Integer.toString(CURRENT_DB_VERSION) + ","
   		 + "username" + " TEXT DEFAULT ''" + ","
   		 + "password" + " TEXT DEFAULT ''" + ","
   		 + "oarSerial" + " TEXT DEFAULT ''" + ","
   		 + "hrmSerial" + " TEXT DEFAULT ''" + ","
    	 + "fbAccessToken" + " TEXT DEFAULT ''" + ","
    	 + "fbUserId" + " TEXT DEFAULT ''" + ","
    	 + "fbLink" + " TEXT DEFAULT ''" + ","
    	 + "fbProfilePicUrl" + " TEXT DEFAULT ''" + ","
    	 + "fbEmail" + " TEXT DEFAULT ''" + ","
    	 + "fbFirstName" + " TEXT DEFAULT ''" + ","
    	 + "fbDateOfBirth" + " TEXT DEFAULT ''" + ","
    	 + "useLinearAccelerometer" + " INTEGER DEFAULT 0" + ","
    	 + "subscribed" + " INTEGER DEFAULT 0" + ","
    	 + "lastCheckedSubscriptionDate" + " INTEGER DEFAULT 0" + "," 
    	 + "pin" + " TEXT DEFAULT ''" + ")";

    db.execSQL(sql);	
    // Seeds the single system row. Every other column takes its declared default, and the version
    // stored here is what createDb reads next to pick the upgrade path.
    sql="insert into system(version) values(" + Integer.toString(CURRENT_DB_VERSION) + ")";
    db.execSQL(sql);
    
    
 //OARS
    
	sql = "CREATE TABLE IF NOT EXISTS oars" + " (id INTEGER PRIMARY KEY"+","
  		 + "datetime" + " INTEGER" + ","
  		 + "dirty" + " INTEGER DEFAULT 0" + ","
  		 + "serial" + " TEXT" + ","
 		 + "calibration" + " INTEGER" + ")";
 db.execSQL(sql);
 // The unique index makes an insert of a second oar with an existing serial fail.
 sql="CREATE UNIQUE INDEX idxOarsSerial on oars (serial)";
 db.execSQL(sql);	    	    
    
      	
//SQUADS
    
	sql = "CREATE TABLE IF NOT EXISTS squads" + " (id INTEGER PRIMARY KEY"+","
		   		 + "datetime" + " INTEGER" + ","
		   		 + "dirty" + " INTEGER DEFAULT 0" + ","
		   		 + "name" + " TEXT" + ")";
     db.execSQL(sql);
     sql="CREATE UNIQUE INDEX idxSquadsName on squads (name)";
     db.execSQL(sql);
      
      
      

    
//ROWERS
    
	sql = "CREATE TABLE IF NOT EXISTS rowers" + " (id INTEGER PRIMARY KEY"+","
		   		 + "datetime" + " INTEGER" + ","
		   		 + "dirty" + " INTEGER DEFAULT 0" + ","
		   		 + "email" + " TEXT" + ","
		   		 + "name" + " TEXT" + ","
		   		 + "serial" + " TEXT" + ","
		   		 + "squadId" + " INTEGER DEFAULT 0" + ","
		   		 + "clubId" + " INTEGER DEFAULT 0" + ")";
     db.execSQL(sql);
     sql="CREATE UNIQUE INDEX idxRowersEmail on rowers (email)";
     db.execSQL(sql);
     // Rower names and emails must each be unique, though SQLite lets several rows hold NULL in a
     // unique column.
     sql="CREATE UNIQUE INDEX idxRowersName on rowers (name)";
     db.execSQL(sql);
      
  

    
//DEVICES
    
	sql = "CREATE TABLE IF NOT EXISTS devices" + " (id INTEGER PRIMARY KEY"+","
		   		 + "datetime" + " INTEGER" + ","
		   		 + "dirty" + " INTEGER DEFAULT 0" + ","
		   		 + "name" + " TEXT" + ","
		   		 + "address" + " TEXT" + ","
		   		 + "user" + " TEXT" + "," 
		   		 + "pin" + " TEXT" + ")";
     db.execSQL(sql);
     sql="CREATE UNIQUE INDEX idxDevicesAddress on devices (address)";
     db.execSQL(sql);  
    
    

    
//SESSION
    
	sql = "CREATE TABLE IF NOT EXISTS sessions" + "(id INTEGER PRIMARY KEY"+","
		   		 + "datetime" + " INTEGER" + ","
		   		 + "dirty" + " INTEGER DEFAULT 0" + ","
		   		 + "name" + " TEXT" + ","
		   		 + "coachName" + " TEXT" + ","
		   		 + "coxName" + " TEXT" + ","
		   		 //for now one rower:
        		 + "rowerId1" + " INTEGER DEFAULT 0" + ","
        		 + "markers" + " TEXT DEFAULT ''" + ",";

		   		 
        sql=sql + "route" + " TEXT DEFAULT ''" + "," 
        		 + "timeS" + " INTEGER DEFAULT '0'" + "," 
        		 + "stokes" + " INTEGER DEFAULT 0" + "," 
        		 + "avPower" + " REAL DEFAULT 0" + "," 
        		 + "maxPower" + " REAL DEFAULT 0" + "," 
        		 + "avSpeed" + " REAL DEFAULT 0" + "," 
        		 + "maxSpeed" + " REAL DEFAULT 0" + "," 
        		 + "avHeartrate" + " REAL DEFAULT 0" + "," 
        		 + "maxHeartrate" + " REAL DEFAULT 0" + "," 
                 + "distance" + " REAL DEFAULT 0" + "," 
                 + "calories" + " REAL DEFAULT 0" + "," 
        		 + "climb" + " REAL DEFAULT 0" + "," 
        		 + "boatConfig" + " TEXT" + "," 
        		 + "splits" + " TEXT" + "," 
        		 + "sessionType" + " TEXT" + "," 
        		 + "sessionName" + " TEXT DEFAULT '(Click to view)'" + "," 
        		 + "synced" + " INTEGER DEFAULT 0" + ")";
         
        db.execSQL(sql);
        
//CURRENTSESSION        
        
        sql = "CREATE TABLE IF NOT EXISTS currentSession" + "(id INTEGER PRIMARY KEY"+","
	   		 + "datetime" + " INTEGER" + ","
	   		 + "dirty" + " INTEGER DEFAULT 0" + ","
			 + "email" + " TEXT" + ","
			 + "password" + " TEXT" + ","
	   		 + "squadId" + " INTEGER DEFAULT 0" + ","
	   		 + "name" + " TEXT" + ","
	   		 + "squadName" + " TEXT" + "," 
	   		 + "coachName" + " TEXT" + ","
	   		 + "coxName" + " TEXT" + ","
	   		 //for now one rower:
	   		 + "rowerId1" + " INTEGER DEFAULT 0" + ","
	   		 + "rower1Mac" + " TEXT" + ","
	   		 + "rower1Oar" + " TEXT" + ","
	   		 + "calibration" + " INTEGER DEFAULT 75" + ","
    		 + "boatConfig" + " TEXT" + "," 
	   		 + "sessionType" + " TEXT" + "," 
			 + "synced" + " INTEGER DEFAULT 0" + ")";
        db.execSQL(sql);    
        
        // The unique index on name lets the following insert or ignore add the 'test' row on the
        // first run and do nothing after that.
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS idxCurrentSessionName on currentSession (name)";
        db.execSQL(sql);
        
        sql="insert or ignore into currentSession(name) values('test')";
        db.execSQL(sql);
  
         
//SESSIONDATA
        
		sql = "CREATE TABLE sessionData(id INTEGER PRIMARY KEY"+","
		  		 + "datetime" + " INTEGER" + ","
		  		 + "dirty" + " INTEGER DEFAULT 0" + ","
		  		 + "sessionId" + " INTEGER" + ","
		  		 + "stroke" + " INTEGER" + "," 
		  		 + "speed" + " REAL" + "," 
		  		 + "power1" + " REAL" + "," 
                 + "distance" + " REAL" + "," 
                 + "energy1" + " REAL" + "," 
		  		 + "heartrate" + " REAL" + ","
		  		 + "forceData" + " TEXT DEFAULT ''" + ","
		  		 + "posAlt" + " REAL" + ","
		  		 + "posLat" + " REAL" + ","
		  		 + "posLong" + " REAL" + ")";
 
        db.execSQL(sql);	
                
        
        
}

/**
 * Opens runstar.db, builds the schema when it is missing, and then either upgrades in place or
 * asks to wipe the file. loadSystemData is meant to follow it.
 */
public void createDb()
{
	if (db==null)
	{
		// parent is tried first and context second, so when both are set the handle opened from
		// context is the one kept in db.
		if (parent!=null)
		{
		db = parent.openOrCreateDatabase("runstar.db", SQLiteDatabase.OPEN_READWRITE, null);
		}
		if (context!=null)
		{
			db = this.context.openOrCreateDatabase("runstar.db", SQLiteDatabase.OPEN_READWRITE, null);
		}
	}
	
	Cursor cursor;
	String sql="" ;
	assert db != null;
	
    // sqlite_master lists every table. If it has no row for system, the schema has not been built
    // yet, so createTables builds it before the version is read.
    sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'system'";
    cursor =  db.rawQuery( sql, null );
    if (cursor!=null){
    if ((cursor.getCount()==0))
     {
            cursor.close();            
            createTables();
     }
    }
    cursor.close();

    // By now the system row exists, either from an earlier run or from createTables, and its
    // version chooses between the two branches below.
    sql="Select * from system";
    Cursor res =  db.rawQuery( sql, null ); 
	res.moveToFirst();
	version=res.getInt(res.getColumnIndex("version"));
	res.close();
	
	// Any stored version of 44 or higher is upgraded in place. For example, 50 runs the steps from
	// 50 to 51 through 61 to 62 and ends at 62.
	if (version >= CURRENT_DB_VERSION)
	{
	      this.upgradeDb();
	      // The connection keeps "Select * from system" with its column list from before the
	      // upgrade, so the handle is opened again for later reads to see the new columns.
	      db.close();
	      db = this.context.openOrCreateDatabase("runstar.db", SQLiteDatabase.OPEN_READWRITE, null);
	}
	else 
	{
		// Versions below 44 get no migration path; the user is offered a full reset instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(sessionData.context);
		builder.setTitle("Upgrade database?\r\nMajor version increase.  This will delete all stored session data but give you access to additional functions.");
		builder.setMessage("Do you want to upgrade?");
		
		
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// deleteDatabase removes the file, and clearing db makes the nested createDb open
				// a fresh file rather than reuse the closed handle. That fresh file then goes
				// through createTables and the full upgrade.
				sessionData.context.deleteDatabase("runstar.db");
				db=null;
				sessionData.this.createDb();
				sessionData.this.loadSystemData();
				dialog.dismiss();

			}
		});

		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}

		});	
	

	AlertDialog alert = builder.create();
	alert.show();
	// show() does not wait for an answer, so the database is closed before the user chooses.
	// Choosing YES deletes runstar.db, builds it anew through createDb and loads the system data;
	// NO only dismisses the dialog.
	db.close();
	return;
	}
}
/**
 * Each block tests the version that the block before it just set, so one call walks forward
 * through every remaining step in order. A store at 44 passes through all eighteen blocks. Each
 * step writes its new version to the system row right after its own changes.
 */
void upgradeDb()
{
    	Log.d("version",""+version);
  
        // Adds the profile columns that loadSystemData reads. sex is stored as text with the
        // default 'Male' and mapped to an int when loaded.
        if (version==44)
        {
        	version=45;
        	db.execSQL("alter table system add column email TEXT DEFAULT ''");
        	db.execSQL("alter table system add column ageY INTEGER DEFAULT 30");
        	db.execSQL("alter table system add column weightKg INTEGER DEFAULT 70");
        	db.execSQL("alter table system add column sex TEXT DEFAULT 'Male'");
        	db.execSQL("update system set version="+version);  
        }
        if (version==45)
        {
        	version=46;
        	db.execSQL("alter table system add column loginOK INTEGER DEFAULT 0");  
        	db.execSQL("update system set version="+version);
        }
        if (version==46)
        {
        	version=47;
        	db.execSQL("alter table system add column friends TEXT DEFAULT ''"); 
        	db.execSQL("update system set version="+version);
        }
        if (version==47)
        {
        	version=48;
        	db.execSQL("alter table sessions add column photos TEXT DEFAULT ''"); 
        	db.execSQL("alter table sessions add column comment TEXT DEFAULT ''");
        	db.execSQL("alter table sessions add column ratingOverall INTEGER DEFAULT 5");
        	db.execSQL("alter table sessions add column ratingEasy INTEGER DEFAULT 5");
        	db.execSQL("alter table sessions add column ratingWhereRoad INTEGER DEFAULT 5");
        	db.execSQL("alter table sessions add column ratingWhereOffRoad INTEGER DEFAULT 5");
        	db.execSQL("alter table sessions add column ratingHilly INTEGER DEFAULT 5");
        	db.execSQL("alter table sessions add column ratingPicturesque INTEGER DEFAULT 5");
        	db.execSQL("update system set version="+version);
        }
        if (version==48)
        {
        	version=49;
        	db.execSQL("alter table system add column nickName TEXT DEFAULT ''"); 
        	db.execSQL("update system set version="+version);
        }
        if (version==49)
        {
        	version=50;
        	db.execSQL("alter table system add column GCMRegistrationId TEXT DEFAULT ''"); 
        	db.execSQL("update system set version="+version);
        }     
        if (version==50)
        {
        	version=51;
        	db.execSQL("alter table sessions add column routeName TEXT DEFAULT ''"); 
        	db.execSQL("alter table sessions add column routeSplits TEXT DEFAULT ''");
        	db.execSQL("alter table sessions add column userName TEXT DEFAULT ''");
        	db.execSQL("update system set version="+version);
        }
        if (version==51)
        {
        	version=52;
        	db.execSQL("alter table system add column selfie TEXT DEFAULT ''"); 
        	db.execSQL("alter table system add column status TEXT DEFAULT 'Enjoying Avio'");  
        	db.execSQL("alter table sessions add column activityType INTEGER DEFAULT 0"); 
        	// The friends table exists only in files that went through this step; fresh files
        	// always do, since they start at 44.
        	String sql = "CREATE TABLE friends" + "(id INTEGER PRIMARY KEY"+","
					 + "datetime" + " INTEGER" + ","
			   		 + "userName" + " TEXT DEFAULT ''" + ","
			   		 + "status" + " TEXT DEFAULT ''" + ","
			   		 + "selfie" + " TEXT DEFAULT ''" + ")";
	        db.execSQL(sql);	
        	db.execSQL("update system set version="+version);
        }
        if (version==52)
        {
        	version=53;
        	db.execSQL("alter table system add column lastActivity INTEGER DEFAULT 0");  
        	db.execSQL("update system set version="+version);
        }

        if (version==53)
        {
        	version=54;
        	// The wall table is also created only through this step. Its distance and timeS
        	// columns are added straight after it, within the same step.
        	String sql = "CREATE TABLE wall" + "(id INTEGER PRIMARY KEY"+","
					 + "datetime" + " INTEGER" + ","
			   		 + "userName" + " TEXT DEFAULT ''" + ","
			   		 + "datetimeOfRun" + " INTEGER DEFAULT 0" + ","
			   		 + "message" + " TEXT DEFAULT ''" + ","
			   		 + "picture" + " TEXT DEFAULT ''" + ","
			   		 + "selfie" + " TEXT DEFAULT ''" + ")";
	        db.execSQL(sql);	
	        Log.d("dbcreate",sql);
        	db.execSQL("alter table wall add column distance INTEGER DEFAULT 0");
        	db.execSQL("alter table wall add column timeS INTEGER DEFAULT 0");
        	db.execSQL("update system set version=" + version);
        }
        
        if (version==54)
        {
        	version=55;
        	db.execSQL("alter table wall add column uri TEXT DEFAULT ''");  
        	db.execSQL("update system set version="+version);
        }        
        
        if (version==55)
        {
        	version=56;
        	db.execSQL("alter table wall add column uriPicture TEXT DEFAULT ''");  
        	db.execSQL("alter table wall add column uriSelfie TEXT DEFAULT ''");   
        	db.execSQL("update system set version="+version);
        } 
        
        if (version==56)
        {
        	version=57;
        	db.execSQL("alter table sessions add column uriThumbnail TEXT DEFAULT ''");  
        	db.execSQL("update system set version="+version);
        }  
        
        if (version==57)
        {
        	version=58;
        	db.execSQL("alter table sessions add column uriPicture TEXT DEFAULT ''");  
        	db.execSQL("update system set version="+version);
        }         
        
        if (version==58)
        {
        	version=59;
        	// Wall rows that already exist take 'session' as their wallType from the column
        	// default.
        	db.execSQL("alter table wall add column wallType TEXT DEFAULT 'session'");  
        	db.execSQL("update system set version="+version);
        }          
        
        if (version==59)
        {
        	version=60;
        	db.execSQL("alter table sessions add column gym TEXT DEFAULT ''");  
        	db.execSQL("update system set version="+version);
        }  
        
        if (version==60)
        {
        	version=61;
        	db.execSQL("alter table sessions add column coxEnergy1 TEXT DEFAULT ''");  
        	db.execSQL("alter table sessions add column coxEnergy2 TEXT DEFAULT ''");  
        	db.execSQL("alter table sessions add column coxEnergy3 TEXT DEFAULT ''");  
        	db.execSQL("alter table sessions add column coxEnergy4 TEXT DEFAULT ''");  
        	db.execSQL("alter table sessions add column coxEnergy5 TEXT DEFAULT ''");  
        	db.execSQL("alter table sessions add column coxEnergy6 TEXT DEFAULT ''");  
        	db.execSQL("alter table sessions add column coxEnergy7 TEXT DEFAULT ''");  
        	db.execSQL("alter table sessions add column coxEnergy8 TEXT DEFAULT ''");  
        	db.execSQL("update system set version="+version);
        }         
        if (version==61)
        {
        	version=62;
        	// The column defaults to 70, while the calibration field starts at 75 until
        	// loadSystemData replaces it with the stored value.
        	db.execSQL("alter table system add column calibration INT DEFAULT 70");  
        	db.execSQL("update system set version="+version);
        } 
	}	
/**
 * Loads one sessions row into the singleton, which is this same object when the instance came from
 * getInstance. An id of -1 returns before anything is changed.
 */
void getSessionData(int sessionId)
{
	sessionData session=sessionData.getInstance();
	
	if (sessionId==-1) return;
	
	session.id=sessionId;
	

		// Reopens from the static context when the handle is missing or was closed earlier, for
		// example by createDb.
		if (db==null||(!db.isOpen())) 
		{    	
			db = this.context.openOrCreateDatabase("runstar.db", SQLiteDatabase.OPEN_READWRITE, null);		
		}
		
	        String sql = "Select * from sessions where id="+Integer.toString(session.id);
	        Cursor res =  db.rawQuery( sql, null ); 
	        // id is the primary key, so a match gives exactly one row. No match shows a toast and
	        // closes the shared handle; session.id is already updated, but the other fields keep
	        // their values from any earlier session.
	        if (res.getCount()!=1)
	        {
        		Toast toast=Toast.makeText(sessionData.context.getApplicationContext(), "Session database corrupted.", Toast.LENGTH_LONG);
        		toast.show();
        		res.close();
        		db.close();
	        }
	        else
	        {

	        	res.moveToFirst();
	        	
	        	int columnIndex=res.getColumnIndex("sessionName");
	        	
	        	session.sessionName=res.getString(columnIndex);
	        	
	        	columnIndex=res.getColumnIndex("splits");
	        	
	        	session.splits=res.getString(columnIndex);
	        	
	        	columnIndex=res.getColumnIndex("sessionType");
	        	
	        	session.sessionType=res.getString(columnIndex);
	        	
	        	columnIndex=res.getColumnIndex("markers");
	        	
	        	session.markers=res.getString(columnIndex);
	        	
	        	columnIndex=res.getColumnIndex("route");
	        	
	        	session.route=res.getString(columnIndex);
	        	
	        	columnIndex=res.getColumnIndex("timeS");
	        	
	        	session.timeS=res.getInt(columnIndex);
	        	
	        	columnIndex=res.getColumnIndex("datetime"); 	
	          	session.datetime=res.getLong(columnIndex);
	          	
	          	 // The pattern gives weekday, day of month, short month and 24-hour time, using
	          	 // the default locale and time zone.
	          	 SimpleDateFormat formatter = new SimpleDateFormat("EEE d MMM HH:mm");
	          	session.sDatetime=formatter.format(new Date(session.datetime));
		          
		          session.avSpeedKMH=res.getDouble(res.getColumnIndex("avSpeed"));

		          session.maxSpeedKMH=res.getDouble(res.getColumnIndex("maxSpeed"));
		          
		          session.climb=res.getDouble(res.getColumnIndex("climb"));	          		          		          
		          
		          session.calories=res.getDouble(res.getColumnIndex("calories"));
		          
		          // Heart rates are stored as REAL and truncated to int, so 142.7 becomes 142.
		          session.avHeartRate=(int)res.getDouble(res.getColumnIndex("avHeartrate"));
		          
		          session.maxHeartRate=(int)res.getDouble(res.getColumnIndex("maxHeartrate"));
		          
		          session.distance=res.getDouble(res.getColumnIndex("distance"));	         
		          
		          // photos, comment, the ratings, activityType, uriPicture and gym exist only
		          // after upgradeDb reaches version 60, so this read expects an upgraded file.
		          session.photos=res.getString(res.getColumnIndex("photos"));
		          
		          session.comment=res.getString(res.getColumnIndex("comment"));
		          
		          session.ratingOverall=res.getInt(res.getColumnIndex("ratingOverall"));
		          session.ratingEasy=res.getInt(res.getColumnIndex("ratingEasy"));
		          session.ratingWhereRoad=res.getInt(res.getColumnIndex("ratingWhereRoad"));
		          session.ratingWhereOffRoad=res.getInt(res.getColumnIndex("ratingWhereOffRoad"));
		          session.ratingHilly=res.getInt(res.getColumnIndex("ratingHilly"));
		          session.ratingPicturesque=res.getInt(res.getColumnIndex("ratingPicturesque"));
		          session.activityType=res.getInt(res.getColumnIndex("activityType"));
		          session.uriPicture=res.getString(res.getColumnIndex("uriPicture"));
		          session.gym=res.getString(res.getColumnIndex("gym"));
		          
	        res.close();
	         }
}
/**
 * Stored in a static field, so every later reopen, toast and dialog uses this context.
 */
public void setContext(Context c)
{
    context= c;
}
/**
 * Copies the single system row into the singleton's profile fields. A row count other than one
 * shows a toast and closes db, leaving the fields unchanged.
 */
public void loadSystemData()
{
	if (db==null||(!db.isOpen())) 
	{
		db = this.context.openOrCreateDatabase("runstar.db", SQLiteDatabase.OPEN_READWRITE, null);		
	}
	String sql = "Select * from system";
    Cursor res =  db.rawQuery( sql, null ); 
    if (res.getCount()!=1)
    {
		Toast toast=Toast.makeText(sessionData.context.getApplicationContext(), "System database corrupted.", Toast.LENGTH_LONG);
		toast.show();
		res.close();
		db.close();
    }
    else
    {
	res.moveToFirst();
	
	sessionData session=sessionData.getInstance();
	
   	// email, weightKg, friends, selfie, status, calibration, sex and ageY all come from upgrade
   	// steps, so this read expects a file at version 62.
   	int columnIndex=res.getColumnIndex("email");	        	
    session.email=res.getString(columnIndex);
   	
   	columnIndex=res.getColumnIndex("username");	        	
    session.userName=res.getString(columnIndex);

   	columnIndex=res.getColumnIndex("GCMRegistrationId");	        	
    session.GCMRegistrationId=res.getString(columnIndex);

	columnIndex=res.getColumnIndex("password");	        	
    session.password=res.getString(columnIndex);
    
	columnIndex=res.getColumnIndex("weightKg");	        	
    session.weightKg=res.getInt(columnIndex);
    
	columnIndex=res.getColumnIndex("friends");	        	
    session.friends=res.getString(columnIndex);
    
	columnIndex=res.getColumnIndex("selfie");	        	
    session.selfie=res.getString(columnIndex);
    
	columnIndex=res.getColumnIndex("status");	        	
    session.status=res.getString(columnIndex);

     columnIndex=res.getColumnIndex("oarSerial");	        	
     session.oarSerial=res.getString(columnIndex);

     columnIndex=res.getColumnIndex("calibration");	        	
     session.calibration=res.getInt(columnIndex);

     columnIndex=res.getColumnIndex("sex");	        	
     String tmp=res.getString(columnIndex);
     // Only the exact text Male maps to SEX_MALE; any other text, including null, gives
     // SEX_FEMALE.
     if ("Male".equals(tmp))
    	 session.sex=SEX_MALE;
     else 
    	 session.sex=SEX_FEMALE;

     columnIndex=res.getColumnIndex("ageY");	        	
     session.ageY=res.getInt(columnIndex);
     
     res.close();
    }

}
}
