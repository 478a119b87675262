package io.valvadex.app.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import io.valvadex.app.managers.MainApp;
import io.valvadex.app.models.AccountData;
import io.valvadex.app.models.AccountData.Status;
import io.valvadex.app.models.LoginResultData;
import io.valvadex.app.models.LoginResultData.Organization;
import io.valvadex.app.models.UpdateDeviceData;
import io.valvadex.app.network.DeregisterDevice;
import io.valvadex.app.network.Login;
import io.valvadex.app.network.Login.ErrorType;
import io.valvadex.app.network.RegisterDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountManager {
	private static final String TAG = "AccountManager";
	private static final String ACCOUNT_TABLE_NAME = "Account";
	private static final String DELETE_APIKEY_TABLE_NAME = "DeleteApiKey";

	/** 현재 로그인 요청중인 task list */
	private ArrayList<RequestTask> taskList = new ArrayList<RequestTask>();
	/** DB 핸들러 */
	private DataBaseHelper dbHelper;
	/** DB */
	private SQLiteDatabase db;
	/** Account List */
	private ArrayList<AccountData> accountDataList;
	/** 선택될 Account Data의 이메일 */
	private String willBeSelectedAccountDataEmail = ""; 
	/** 결과 받아갈 Listener 리스트 */
	private ArrayList<RequestLoginListener> listenerList = new ArrayList<AccountManager.RequestLoginListener>();


	/**
	 * Order matters here. createDataBase copies the bundled database in before any handle opens
	 * it, and the tables are checked before loadAccountDataList reads Account. Any failure is only
	 * logged, so the object is still built with whatever state was reached.
	 */
	public AccountManager(Context context) {
		dbHelper = new DataBaseHelper(context);

		try {
			dbHelper.createDataBase();
			db = dbHelper.getWritableDatabase();
			dbHelper.openDataBase();

			checkTableExists();
			loadAccountDataList();

		} catch (Exception sqle) {
			Log.d(TAG, sqle.getMessage());
		}
	}

	@Override
	protected void finalize() throws Throwable {
		dbHelper.close();
		dbHelper = null;

		super.finalize();
	}

	/**
	 * DB의 table 존재여부 확인 후 table 생성
	 */
	private void checkTableExists() {
		String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='"
				+ ACCOUNT_TABLE_NAME + "'";
		Cursor query = db.rawQuery(sql, null);
		int count = query.getCount();
		query.close();

		// The Account table is created only when missing. Existing rows, including those from the
		// copied asset database, are kept.
		if (count == 0) {
			sql = "CREATE TABLE " + ACCOUNT_TABLE_NAME + " ("
					+ "email TEXT NOT NULL  DEFAULT (0), "
					+ "password TEXT, " + "api_key TEXT, "
					+ "organization_list TEXT, "
					+ "selected_org_instance_number TEXT, "
					+ "is_selected BOOL NOT NULL  DEFAULT 0, "
					+ "PRIMARY KEY (email))";
			db.beginTransaction();
			try {
				db.execSQL(sql);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='"
				+ DELETE_APIKEY_TABLE_NAME + "'";
		query = db.rawQuery(sql, null);
		count = query.getCount();
		query.close();

		if (count == 0) {
			sql = "CREATE TABLE " + DELETE_APIKEY_TABLE_NAME + " ("
					+ "email TEXT NOT NULL  DEFAULT (0), "
					+ "api_key TEXT, " 
					+ "PRIMARY KEY (email))";
			db.beginTransaction();
			try {
				db.execSQL(sql);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	
	
	/**
	 * DB에서 AccountData를 읽어들여서 accountDataList 생성
	 */
	private void loadAccountDataList() {
		accountDataList = new ArrayList<AccountData>();
		
		String sql = String.format("SELECT * FROM %s", ACCOUNT_TABLE_NAME);
		Cursor cursor = db.rawQuery(sql, null);

		// Columns are read by position. SELECT * returns them in declaration order, so this must
		// follow the column order in the CREATE TABLE in checkTableExists.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			int index = 0;

			String email = cursor.getString(index++);
			String password = cursor.getString(index++);
			String apiKey = cursor.getString(index++);
			String organnizationList = cursor.getString(index++);
			String selectedOrgId = cursor.getString(index++);
			boolean isSelected = cursor.getInt(index++) == 0 ? false : true;

			AccountData accountData = new AccountData();
			accountData.setEmail(email);
			accountData.setPassword(password, true);
			accountData.setApiKey(apiKey);
			accountData.setOrganizationList(organnizationList);
			accountData.setSelectedOrgInstanceNumber(selectedOrgId);
			accountData.setSelected(isSelected);
			// No login has run for rows just loaded from disk, so every account starts
			// Disconnected.
			accountData.setStatus(AccountData.Status.Disconnected);
			accountData.setDB(this.db, ACCOUNT_TABLE_NAME);
			accountDataList.add(accountData);

			cursor.moveToNext();
		}

		cursor.close();
	}

	/**
	 * 저장된 모든 Account 정보를 반환
	 * @return Account 정보
	 */
	public List<AccountData> getAllAccountData() {
		return this.accountDataList;
	}
		
	/**
	 * 선택된 Account 정보를 반환
	 * @return 선택된 Account 정보 없을 경우 null 반환
	 */
	public AccountData getSelectedAccountData() {
		for (AccountData ad : getAllAccountData()) {
			if (ad.isSelected()) {
				return ad;
			}
		}
		return null;
	}

	/**
	 * 선택된 Account Data 리스트 설정
	 * @param selectedData : 설정될 Account Data
	 */
	public void setSelectedAccountData(AccountData selectedData) {
		// At most one account stays selected. A match by equals or by email is selected and every
		// other account is cleared.
		boolean isProc = false;
		
		for (AccountData ad : accountDataList) {
			if (ad.equals(selectedData) || ad.getEmail().equals(selectedData.getEmail())) {
				ad.setSelected(true);
				isProc = true;
			} else {
				ad.setSelected(false);
			}
		}
		
		// If no account in the list matched, the loop has already cleared all the others, so the
		// new data becomes the only selected account.
		if(!isProc) {
			selectedData.setSelected(true);
			// addAccountData가 리스트에 추가한다
			addAccountData(selectedData);
		}
	}

	/**
	 * 저장된 Account 정보 중 특정 index에 있는 Account 정보를 반환
	 * @param index : 원하는 Account Data index
	 * @return index에 해당하는 Account Data
	 */
	public AccountData getAccountData(int index) {
		return getAllAccountData().get(index);
	}
	
	
	/**
	 * 저장된 Account 정보 중 특정 이메일과 일치하는 Account 정보를 반환
	 * @param email : 원하는 Account Data 이메일
	 * @return 이메일과 일치하는 Account Data
	 */
	private AccountData getAccountData(String email) {
		for (AccountData ad : getAllAccountData()) {
			if (ad.getEmail().equals(email)) {
				return ad;
			}
		}
		return null;
	}
	
	/**
	 * Account 데이터를 가져오거나 새로 생성해서 email 및 password 설정하고 반환
	 * @param email : 설정할 새로운 이메일
	 * @param password : 설정할 새로운 패스워드
	 * @return accountData
	 */
	private AccountData addAccountData(String email, String password) {
		AccountData accountData = null;
		boolean isExist = false;
		// An account with the same email is reused rather than inserted twice, since email is the
		// primary key.
		for(AccountData ad : accountDataList) {
			if(ad.getEmail().equals(email)) {
				isExist = true;
				accountData = ad;
				break;
			}
		}
		if(!isExist) {
			accountData = new AccountData();
			accountData.setEmail(email);
		}
		// The password is set before the insert so the stored row gets this password through
		// getEncryptPassword.
		accountData.setPassword(password);
		
		if(!isExist) {
			addAccountDataInternal(accountData);
			accountData.setDB(this.db, ACCOUNT_TABLE_NAME);
			accountDataList.add(accountData);
		}
		
		// Remove Delete ApiKey data
		removeDeleteDataFromDB(accountData.getEmail());
		
		return accountData;
	}
	
	/**
	 * Account 데이터를 accountDataList에 추가하고 DB에도 저장
	 * @param newData : Account Data
	 * @return newData
	 */
	private AccountData addAccountData(AccountData newData) {
		boolean isExist = false;
		for(AccountData ad : accountDataList) {
			if(ad.equals(newData)) {
				isExist = true;
				break;
			}
		}
		
		if(!isExist) {
			newData.setDB(this.db, ACCOUNT_TABLE_NAME);
			accountDataList.add(newData);	
		}

		// Remove Delete ApiKey data
		removeDeleteDataFromDB(newData.getEmail());

		return newData;
	}
	
	/**
	 * Account 데이터를 찾아서 제거
	 * @param data : 삭제해야 할 Account Data
	 */
	public void removeAccountData(AccountData data) {
		String email = data.getEmail();
		// The api key is read before the row is deleted because it is still needed for
		// deregistration below.
		String apiKey = data.getApiKey();		
		
		accountDataList.remove(data);
		
		db.beginTransaction();
		try {
			db.delete(ACCOUNT_TABLE_NAME, "email= ?", new String[] { email });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}	
		
		// Register Delete ApiKey data
		if (apiKey != null && apiKey.length() > 0) {
			addDeleteDataToDB(email, apiKey);
			
			// Remove Registration ID from Server
			DeregisterDeviceTask task = new DeregisterDeviceTask(apiKey, email);
			task.asyncExecute(null, null, null);
		}
	}
		
	/**
	 * Account Data를 DB에 추가한다.
	 * 내부 함수이므로 Outside call ..안돼.
	 * @param data : 추가될 Account Data
	 */
	private void addAccountDataInternal(AccountData data) {
		ContentValues values = new ContentValues();
		values.put("email", data.getEmail());
		values.put("password", data.getEncryptPassword());
		values.put("api_key", data.getApiKey());
		values.put("organization_list", data.getOrganizationListStr());
		values.put("selected_org_instance_number",
				data.getSelectedOrgInstanceNumber());
		values.put("is_selected", data.isSelected());

		db.beginTransaction();
		try {
			// insertOrThrow throws on a duplicate email instead of returning -1. The transaction
			// commits only when a row id comes back.
			long res = db.insertOrThrow(ACCOUNT_TABLE_NAME, null, values);
			if (-1 != res) {
				db.setTransactionSuccessful();
			}
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 넘어온 계정에 대해서 로그인을 시도한다. 
	 */
	public void requestLogin(AccountData managedData) {
		// 요청중인거 있으면 skip
		boolean isProc = false;
		// A task enters taskList in onPreExecute and leaves it in onPostExecute or onCancelled.
		// Only one login per email runs at a time.
		for (RequestTask task : taskList) {
			if (task.userID.equals(managedData.getEmail())) {
				Log.d(TAG,"Login Task Already Started - " + managedData.getEmail());
				isProc=true;
				break;
			}
		}
		if (isProc) {
			return;
		}
		RequestTask task = new RequestTask(managedData.getEmail(), managedData.getPassword());
		task.asyncExecute(0);	
	}
	
	
	/**
	 * 넘어온 계정에 대해서 로그인을 시도한다.
	 * @param email : 로그인할 계정
	 * @param password : 로그인할 패스워드
	 * @param needSetAsSelectedAccount : true인 경우, 로그인 완료후 이 AccountData를 Selected AccountData로 설정한다.
	 */
	public void requestLogin(String email, String password, boolean needSetAsSelectedAccount) {
		// 계정 등록후 로그인하는 경우 이 계정이 선택될 것이다.
		if (needSetAsSelectedAccount) {
			// This is recorded even when a login for this email is already running, so that
			// running task will still select the account when it succeeds.
			willBeSelectedAccountDataEmail = email;
		}
		
		// 요청중인거 있으면 skip
		boolean isProc = false;
		for (RequestTask task : taskList) {
			if (task.userID.equals(email)) {
				Log.d(TAG,"Login Task Already Started - " + email);
				isProc=true;
				break;
			}
		}
		if (isProc) {
			return;
		}

		RequestTask task = new RequestTask(email, password);
		task.asyncExecute(0);
	}
	
	/**
	 * 현재 등록되어있는 모든 계정에 대해서 로그인을 시도한다.
	 */
	public void requestLoginAllRegistered() {
		for (AccountData accountData : accountDataList) {
			// 요청중인거 있으면 skip
			boolean isProc = false;
			for (RequestTask task : taskList) {
				if (task.userID.equals(accountData.getEmail())) {
					isProc = true;
					break;
				}
			}
			if (isProc) {
				Log.d(TAG,"Login Task Already Started - " + accountData.getEmail());
				continue;
			}

			RequestTask task = new RequestTask(accountData.getEmail(), accountData.getPassword());
			task.asyncExecute(0);
		}
		
		// Try to remove deleted data
		deregisterAllDeleteData();
	}

	/**
	 * 선택된 계정이 로그인 수행중인지 조사
	 * @return true 수행중, false 아님
	 */
	public boolean isSelectedAccountConnecting() {
		AccountData data = getSelectedAccountData();
		return data != null && data.getStatus() == Status.Connecting;
	}


	/**
	 * 현재 수행중인 task들을 찾아서 cancel 함
	 */
	public void cancelRequestLoginAll() {
		for (RequestTask task : taskList) {
			task.cancel(true);
		}
		// Tasks still call taskList.remove(this) in onCancelled. Removing an element that is
		// already absent does nothing.
		taskList.clear();
	}

	/**
	 * 전체 계정중에 orgId를 가지고있는 계정을 찾아낸다.
	 * @param orgInstanceNumber : An organization instance number
	 * @return Account Data that contains given orgId, 없을 경우 null 반환
	 */
	public AccountData findAccountDataByOrgInstanceNumber(String orgInstanceNumber) {
		for (AccountData ad : getAllAccountData()) {
			for (Organization org : ad.getOrganizationList()) {
				if (org.getInstance_number().equals(orgInstanceNumber)) {
					return ad;
				}
			}
		}
		return null;
	}
	
	/**
	 * 삭제된 계정의 email, api key를 저장(DB)
	 * @param email user email
	 * @param apikey api key
	 */
	private void addDeleteDataToDB(String email, String apikey) {
		ContentValues values = new ContentValues();
		values.put("email", email);
		values.put("api_key", apikey);
		
		db.beginTransaction();
		try {
			// CONFLICT_IGNORE returns -1 when a row for this email already exists. The update then
			// overwrites it, so only the newest api key per email is kept.
			int id = (int)db.insertWithOnConflict(DELETE_APIKEY_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			// Check insert or update
			if (-1L == id) {
				String strFilter = "email = ?"; 
				db.update(DELETE_APIKEY_TABLE_NAME, values, strFilter, new String[] { email });
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}		
	}

	/**
	 * 저장된 삭제 계정의 email, api key를 DB에서 제거
	 * @param email user email
	 */
	private void removeDeleteDataFromDB(String email) {
		db.beginTransaction();
		try {
			db.delete(DELETE_APIKEY_TABLE_NAME, "email= ?", new String[] { email });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}				
	}

	/**
	 * Delete된 계정들의 디바이스 등록을 모두 해제한다.
	 */
	private void deregisterAllDeleteData() {
		String sql = String.format("SELECT * FROM %s", DELETE_APIKEY_TABLE_NAME);
		Cursor cursor = db.rawQuery(sql, null);

		cursor.moveToFirst();
		// One deregistration task is started per pending row. Rows are deleted only by tasks that
		// succeed.
		while (cursor.isAfterLast() == false) {
			int index = 0;

			String email = cursor.getString(index++);
			String apiKey = cursor.getString(index++);

			DeregisterDeviceTask task = new DeregisterDeviceTask(apiKey, email);
			task.asyncExecute(null, null, null);
			
			cursor.moveToNext();
		}

		cursor.close();		
	}
	
	
	// Listener 관련
	/**
	 * Listener 등록하여 로그인 완료 콜백을 받는다.
	 * @param listener 등록할 listener
	 */
	public void addRequestLoginListener(RequestLoginListener listener) {
		// Listeners are compared with equals, so adding the same listener twice is ignored.
		for (RequestLoginListener l : listenerList) {
			if (l.equals(listener)) {
				return;
			}
		}
		listenerList.add(listener);
	}

	/**
	 * Listener 등록해제해서 로그인 완료 콜백을 받지않음
	 * @param listener 등록해제할 listener
	 */
	public void removeRequestLoginListener(RequestLoginListener listener) {
		listenerList.remove(listener);
	}	
	
	
	/**
	 * DB control 을 위한 Class
	 */
	public class DataBaseHelper extends SQLiteOpenHelper {
		private static final int DB_USER_VERSION = 1;
		private static final String TAG = "DataBaseHelper";

		private SQLiteDatabase m_db;
		private String m_dbPath;
		private final Context m_context;

		public DataBaseHelper(Context context) {
			super(context, "valvadex.db", null, DB_USER_VERSION);
			this.m_context = context;

			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
				// If the package lookup fails, m_dbPath is empty and the file paths below become
				// the bare name "valvadex.db".
				m_dbPath = packageInfo.applicationInfo.dataDir + "/databases/";
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Error - Package name not found ", e);
				m_dbPath = "";
			}
		}

		public void createDataBase() throws IOException {
			boolean dbExist = checkDataBase();

			if (dbExist) {
				// do nothing
			} else {
				// Opening the database creates the database file and its directory. The handle is
				// then closed so the copy can overwrite the file.
				this.getReadableDatabase();
				// The copy below replaces the file, so no handle may stay open on it.
				this.close();

				try {
					copyDataBase();

				} catch (IOException e) {
					// A copy failure is raised as an Error, which the catch of Exception in the
					// AccountManager constructor does not catch.
					throw new Error("Error copying database");
				}
			}
		}

		/**
		 * Returns true only if the file opens, contains an Account table, and has a version of at
		 * least DB_USER_VERSION (1). For example, a file with version 0 gets replaced by the asset
		 * copy. If opening fails, SQLiteException leads to false.
		 */
		private boolean checkDataBase() {
			SQLiteDatabase checkDB = null;

			try {
				String myPath = m_dbPath + "valvadex.db";
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);

				if (checkDB != null) {
					if (isExistDB(checkDB)) {
						// 기존에 있는 DB 버전 확인
						int installed_version = checkDB.getVersion();
						Log.d(TAG, String.format("기존에 존재하는 DB 버전 : %d",
								installed_version));
						// 버전이 신규 DB 값보다 작으면 신규 DB 로딩
						if (installed_version < DB_USER_VERSION) {
							checkDB = null;
							Log.d(TAG, "설치된 DB 버전이 낮아서 새 DB를 덮어 씌웁니다.");
						} else {
							checkDB.close();
						}
					} else {
						checkDB.close();
						// Account table이 없으면 신규 DB 로딩
						checkDB = null;
					}
				} else {
					Log.d(TAG, "기존 DB 파일이 없음.");
				}
			} catch (SQLiteException e) {
				// database does't exist
			}

			return checkDB != null;
		}

		private boolean isExistDB(SQLiteDatabase db) {
			boolean res = false;

			Cursor mCursor = db
					.rawQuery(
							"SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = 'Account'",
							null);
			if (mCursor.moveToFirst()) {
				int count = mCursor.getInt(0);
				if (count > 0) {
					res = true;
				} else {
					res = false;
				}
			} else {
				res = false;
			}
			mCursor.close();

			return res;
		}

		private void copyDataBase() throws IOException {

			// The bundled asset is copied over valvadex.db in 1 KB chunks. Any existing file there
			// is replaced.
			InputStream myInput = m_context.getAssets().open("database/data.db");

			if (!(new File(m_dbPath).exists())) {
				new File(m_dbPath).mkdir();
			}

			String outFileName = m_dbPath + "valvadex.db";
			OutputStream myOutput = new FileOutputStream(outFileName);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();

			Log.d(TAG, "새로운 DB파일을 덮어 씌움.");
		}

		public void openDataBase() throws SQLException {
			// Open the database
			String myPath = m_dbPath + "valvadex.db";
			// This is a second, read-only handle, separate from the writable one used by
			// AccountManager. close() releases it.
			m_db = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		}

		@Override
		public synchronized void close() {
			if (m_db != null) {
				m_db.close();
			}

			super.close();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// do nothing
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, String.format("OldVersion : %d, NewVersion : %d",
					oldVersion, newVersion));
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(TAG, String.format("OldVersion : %d, NewVersion : %d",
					oldVersion, newVersion));
		}
	}

	/**
	 * LoginRequest를 위한 Thread Class
	 */
	private class RequestTask extends MyAsyncTask<Integer, Void, Boolean> {

		public RequestTask(String userID, String password) {
			this.userID = userID;
			this.password = password;
		}

		private String userID;
		private String password;
		private LoginResultData receivedData;
		private Login login;

		@Override
		protected void onPreExecute() {
			taskList.add(this);

			// Set this account data to specified state(Connecting).
			AccountData data = getAccountData(userID);
			if (data != null) {
				data.setStatus(AccountData.Status.Connecting);	
			}
			
			Log.d(TAG,"Login Task Start - " + userID);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean result = false;
			// 서버로 로그인 인증 요청
			// 패스워드,yyyyMMddHHmmss 를 DES 암호화
			DateFormat sdFormat = new SimpleDateFormat(Const.PASSWORD_DATE_FORMAT);
			Date nowDate = new Date();
			DES des = new DES("DES_KEY_PLACEHOLDER");
			// Sends the encrypted string "password,<current time>" instead of the raw password.
			// The time is formatted with Const.PASSWORD_DATE_FORMAT.
			String passData = des.encrypt(password+","+sdFormat.format(nowDate));
			
			try {
				login = new Login(userID, passData);
				result = login.send();
				receivedData = login.getResult();

			} catch (Throwable ex) {
				ex.printStackTrace();
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.d(TAG,"Login Task Complete - " + userID);
			
			AccountData data = getAccountData(userID);

			if (result) {
				// On success, a known account takes the password that just worked. An unknown
				// email is stored as a new account.
				if (data != null) {
					// Set password because of password can be changed.
					data.setPassword(password);
				} else {
					// New Account Registrated. -> AccountData Save to DB.
					data = addAccountData(userID, password);
				}
				data.setApiKey( receivedData.getApi_key() );
				// 서버 UTC offset 설정
				data.setUtcOffset( receivedData.getUtc_offset() );

				// organization list 설정
				data.setOrganizationList( receivedData.getOrganization() );
				// 기존에 선택된 계정이 없거나 선택될 계정이면 이 계정을 선택한다.
				if (getSelectedAccountData() == null || willBeSelectedAccountDataEmail.equals(userID)) {
					setSelectedAccountData(data);
				}
				
				// 프로젝트를 선택한다. 기존에 선택한 Id가 없거나 현재 프로젝트 목록에서 일치하는 것이 없다면 새롭게 할당한다.
				if (data.getSelectedOrgInstanceNumber() == null || data.getSelectedOrgInstanceNumber().length() == 0) {
					if (data.getOrganizationList().size() > 0) {
						data.setSelectedOrgInstanceNumber(data.getOrganizationList().get(0).getInstance_number());
					}
				} else {
					boolean isExist = false;
					for (Organization org : data.getOrganizationList()) {
						if (org.getInstance_number().equals(data.getSelectedOrgInstanceNumber())) {
							isExist = true;
							break;
						}
					}

					if (!isExist && data.getOrganizationList().size() > 0) {
						data.setSelectedOrgInstanceNumber(data.getOrganizationList().get(0).getInstance_number());
					}
				}
				
				// 로그인 완료
				data.setStatus(AccountData.Status.Connected);
				
				// push 서버 등록
				RegisterDeviceTask task = new RegisterDeviceTask(data.getApiKey());
				task.asyncExecute(null, null, null);
				
				// 로그인 성공 callback
				for (RequestLoginListener l : listenerList) {
					l.onRequestSuccess(data);
				}
			} else {
				if (data != null) {
					data.setStatus(AccountData.Status.Disconnected);
				}

				// 로그인 실패 callback
				for (RequestLoginListener l : listenerList) {
					// data is null for an email that was never stored. The email and password are
					// passed so listeners can still act on the attempt.
					l.onRequestFail(data, userID, password, login.getErrorType());
				}
			}
			taskList.remove(this);
		}
			
		@Override
		protected void onCancelled() {
			Log.d(TAG,"Login Task Cancel - " + userID);
			
			AccountData data = getAccountData(userID);

			for (RequestLoginListener l : listenerList) {
				// data may be null when the email has no stored account.
				l.onRequestCancel(data);
			}

			taskList.remove(this);
		}
	}
	
	/**
	 * 핸폰등록 하는 Task(백그라운드)
	 *
	 */
	private class RegisterDeviceTask extends MyAsyncTask<Void, Void, Void> {
		private String apiKey;

		public RegisterDeviceTask(String apiKey) {
			this.apiKey = apiKey;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				UpdateDeviceData data = new UpdateDeviceData();
				data.setDevice_token(MainApp.getRegid());
				data.setApp_version(CommonUtils.getAppVersion());;
				data.setOs_version(Build.VERSION.RELEASE);
				data.setDevice_model(CommonUtils.getDeviceInfo());
				data.setDevice_info(CommonUtils.getLocalBluetoothName());
				data.setDevice_type("android");
				
				RegisterDevice registerDevice = new RegisterDevice(apiKey, data);
				registerDevice.send();

			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			
			return null;
		}		
	}
	
	/**
	 * 핸폰삭제 하는 Task(백그라운드)
	 *
	 */
	private class DeregisterDeviceTask extends MyAsyncTask<Void, Void, Boolean> {
		private String apiKey;
		private String email;

		public DeregisterDeviceTask(String apiKey, String email) {
			this.apiKey = apiKey;
			this.email = email;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean res = false;
			
			try {
				UpdateDeviceData data = new UpdateDeviceData();
				data.setDevice_token(MainApp.getRegid());
				data.setApp_version(CommonUtils.getAppVersion());;
				data.setOs_version(Build.VERSION.RELEASE);
				data.setDevice_model(CommonUtils.getDeviceInfo());
				data.setDevice_info(CommonUtils.getLocalBluetoothName());
				data.setDevice_type("android");
				
				DeregisterDevice deregisterDevice = new DeregisterDevice(apiKey, data);
				res = deregisterDevice.send();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			
			return res;
		}		

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a successful deregistration removes the pending row. Failed ones stay for the
			// next retry.
			if (result) {
				removeDeleteDataFromDB(email);
			}
		}
	}
	

	/**
	 * 로그인 요청 시도시 결과 Callback을 전달해주는 Interface
	 */
	public interface RequestLoginListener {
		public void onRequestCancel(AccountData data);
		public void onRequestFail(AccountData data, String mailAddress, String password, ErrorType errorType);
		public void onRequestSuccess(AccountData data);
	}

}
