package com.galdebex.rowhead;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher. It sets the sessionData singleton going on runstar.db, as getInstance asks:
 * createDb() and then loadSystemData(), before any other database call.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sessionData session=sessionData.getInstance();
		session.setContext(this);
		session.createDb();
		// A closed handle means createDb left the "Upgrade database?" prompt open; YES loads the
		// system data once the new schema is built.
		if (session.db.isOpen())
			session.loadSystemData();
	}
}
