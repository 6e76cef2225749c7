/*
 * Provides a screen for trying SQLite by hand. It has three text fields for name, age and home, a
 * TextView listing the student table, and four buttons. The buttons add, delete, update and look
 * up rows by the typed name. onCreate opens test_db through DatabaseHelper and shares the handle
 * with every listener. After each add, delete and update, showData redraws the list and clears the
 * fields.
 */
package com.peldelia.emp.client.core.component.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrora.xth.R;

/**
 * Works against a "student" table in test_db, which onCreate creates when it is missing.
 */
public class TestSQLiteActivity extends Activity {

	private SQLiteDatabase db = null;	//数据库对象
	private EditText name, age, nativeplace;	//姓名、年龄、籍贯输入框
	private TextView content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LinearLayout main = (LinearLayout) findViewById(R.id.ll_main);
		main.addView(name = new EditText(this));
		main.addView(age = new EditText(this));
		main.addView(nativeplace = new EditText(this));
		main.addView(content = new TextView(this));
		//创建数据库
		db = new DatabaseHelper(this, "test_db").getReadableDatabase();
		// DatabaseHelper's onCreate adds only its own three tables, so student is created here.
		// The if not exists guard makes repeated launches harmless.
		db.execSQL("create table if not exists student(name varchar(20), age integer, home varchar(20))");
		// Draws the current rows before any button is pressed.
		showData();
		button(main, "添加").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContentValues values = new ContentValues();
				int i = 0;
				// An empty age field stores 0. Any other text goes to Integer.parseInt, which
				// throws NumberFormatException on input such as "12a".
				if (!age.getText().toString().equals("")) {
					i = Integer
							.parseInt(age.getText().toString());
				}
				values.put("name", name.getText().toString());
				values.put("age", i);
				values.put("home", nativeplace.getText().toString());
				db.insert("student", null, values);
				showData();
			}
		});
		
		button(main, "删除").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Removes every row whose name equals the field, so two students with the same
				// name are both deleted.
				String where = "name=?";
				String[] whereArgs = {name.getText().toString()};
				db.delete("student", where, whereArgs);
				showData();
			}
		});
		
		button(main, "修改").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContentValues values = new ContentValues();
				int i = 0;
				if (!age.getText().toString().equals("")) {
					i = Integer
							.parseInt(age.getText().toString());
				}
				values.put("name", name.getText().toString());
				values.put("age", i);
				values.put("home", nativeplace.getText().toString());
				// The typed name is both the new value and the lookup key, so a name cannot be
				// changed here. Every row with that name gets the same age and home.
				db.update("student", values, "name=?", new String[]{name.getText().toString()});
				showData();
			}
		});
		
		button(main, "查询").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Cursor cursor = db.query("student", 
						new String[]{"name", "age", "home"}, "name=?", 
						new String[]{name.getText().toString()}, null, null, null);
				// Only the first matching row is copied into the fields. If nothing matches, the
				// typed text stays, because showData is not called here.
				if (cursor != null && cursor.moveToFirst()) {
					String name1 = cursor.getString(0);
					String age1 = cursor.getString(1);
					String nativeplace1 = cursor.getString(2);
					name.setText(name1);
					age.setText(age1);
					nativeplace.setText(nativeplace1);
				}
				cursor.close();
			}
		});
	}

	//按钮：带文字，加入布局
	private Button button(LinearLayout main, String word) {
		// Each button is added after the views already in the layout, so the buttons appear below
		// the list in creation order.
		Button button = new Button(this);
		button.setText(word);
		main.addView(button);
		return button;
	}

	//显示信息列表
	public void showData() {
		content.setText("数据库内容：\n");
		content.append("姓名\t\t年龄\t\t籍贯\n");
		Cursor cursor = db.query("student", new String[]{"name", "age", "home"},
				null, null, null, null, null);
		int i = cursor.getCount();
		if (cursor != null && i > 0 && cursor.moveToFirst()) {
			do {
				// age is read with getString, so the stored integer 20 shows as "20".
				String name1 = cursor.getString(0);
				String age1 = cursor.getString(1);
				String nativeplace1 = cursor.getString(2);
				content.append(name1 + "\t\t" + age1 + "\t\t" + nativeplace1 + "\n");					
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Clearing the inputs after every redraw leaves empty fields for the next entry.
		name.setText("");
		age.setText("");
		nativeplace.setText("");
	}
}
