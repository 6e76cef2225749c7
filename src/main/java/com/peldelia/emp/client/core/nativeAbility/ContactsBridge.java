/*
 * Exposes the device address book to the bridge layer: two methods read contacts and one writes a
 * new contact. Reading queries the Contacts provider sorted by localized display name. For each
 * row it asks the shared NativeContacts helper for phone, email, name parts, birthday,
 * organization, note and nickname, serializes a Contact with fastjson, and returns the list
 * through EventManager.callBack under the caller's funcId. Writing builds one batch of
 * ContentProviderOperations: the first step inserts a raw contact and every later step inserts a
 * data row that back-references it. The outcome is reported on funcId with a Success or Fail
 * suffix.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.nativemodel.other.NativeContacts;

import java.util.ArrayList;

public class ContactsBridge extends BaseBridge {

    /**
     * Taken from the activity in the constructor, used directly for queries and the batch insert,
     * and handed to NativeContacts so both work against the same provider.
     */
    ContentResolver resolver;
    /**
     * Built once over the same resolver; the read methods call it several times for each contact
     * id.
     */
    NativeContacts contactsTools;

    public ContactsBridge(BaseActivity context) {
        super(context);
        resolver = context.getContentResolver();
        contactsTools = new NativeContacts(resolver);
    }


    /**
     * Uses params only for funcId, so every contact is returned. Each row costs one helper lookup
     * per field group, and the phone lookup runs only when HAS_PHONE_NUMBER is positive, so the
     * work grows with the number of contacts times those lookups.
     */
    public void findAll(JSONObject params) {
        ArrayList<String> contacts = new ArrayList<String>(1);
        Cursor cur = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null,
                null, "display_name COLLATE LOCALIZED ASC");
        // On an empty result the cursor is already after the last row, so the loop body never runs
        // and the callback receives an empty list.
        cur.moveToFirst();
        cur.getCount();

        while (!cur.isAfterLast()) {
            Contact contact = new Contact();
            // The contact _ID is the key that every helper lookup below filters on.
            int id = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID));
            // When the provider reports no number the phone lookup is skipped and the Contact's
            // phone stays unset.
            if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                // 添加电话号码字段
                contact.setPhone(contactsTools.getPhoneOfContact(id));
            }
            // 添加email字段
            contact.setEmail(contactsTools.getEmailOfContact(id));

            // 添加firstname lastname
            String[] firstnameAndLastName = contactsTools.getFirstnameAndLastName(id);
            // The helper's array holds the first name at index 0 and the last name at index 1.
            contact.setFirstName(firstnameAndLastName[0]);
            contact.setLastName(firstnameAndLastName[1]);
            // 添加birthday字段
            contact.setBirthday(contactsTools.getBirthdayOfContact(id));
            // 添加company department jobtitle字段
            String[] organizationOfContact = contactsTools.getOrganizationOfContact(id);
            // The array order is company, department, job title, matching the fields saveContact
            // writes into the Organization row.
            contact.setCompanyName(organizationOfContact[0]);
            contact.setDepartmentName(organizationOfContact[1]);
            contact.setJobTitle(organizationOfContact[2]);
            // 添加note字段
            contact.setNote(contactsTools.getNoteOfContact(id));
            // 添加nickName字段
            contact.setNickName(contactsTools.getNicknameOfContact(id));
            // 将contact转成String放入集合
            contacts.add(JSONObject.toJSONString(contact));
            // Advancing here is what lets isAfterLast eventually become true; without it the loop
            // would rebuild the same row forever.
            cur.moveToNext();
        }
        // Closed once every row has been serialized into the list.
        cur.close();
        // ArrayList.toString joins the JSON strings as "[a, b]". With the added brackets, the
        // payload for two contacts is "[[a, b]]" and for none it is "[[]]".
        String array = contacts.toString();
        EventManager.callBack(context, params.getString("funcId"), "[" + array + "]");
    }

    /**
     * Builds each contact exactly as findAll does, but the query keeps only rows whose sort_key
     * starts with the given name.
     */
    public void findByName(JSONObject params) {
        String name = params.getString("name");
        String callbackId = params.getString("funcId");
        ArrayList<String> contacts = new ArrayList<String>(1);
        // The trailing % makes LIKE a prefix match: "Li" becomes "Li%" and matches sort keys
        // beginning with Li, while an empty name gives "%" and matches every row. A null name
        // concatenates to "null%". The value is bound as a selection argument rather than spliced
        // into the SQL.
        Cursor cur = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, "sort_key like ?",
                new String[]{name + "%"}, "display_name COLLATE LOCALIZED ASC");
        cur.moveToFirst();
        cur.getCount();

        while (!cur.isAfterLast()) {
            Contact contact = new Contact();
            int id = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID));
            if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                // 添加电话号码字段
                contact.setPhone(contactsTools.getPhoneOfContact(id));
            }
            // 添加email字段
            contact.setEmail(contactsTools.getEmailOfContact(id));

            // 添加firstname lastname
            String[] firstnameAndLastName = contactsTools.getFirstnameAndLastName(id);
            contact.setFirstName(firstnameAndLastName[0]);
            contact.setLastName(firstnameAndLastName[1]);
            // 添加birthday字段
            contact.setBirthday(contactsTools.getBirthdayOfContact(id));
            // 添加company department jobtitle字段
            String[] organizationOfContact = contactsTools.getOrganizationOfContact(id);
            contact.setCompanyName(organizationOfContact[0]);
            contact.setDepartmentName(organizationOfContact[1]);
            contact.setJobTitle(organizationOfContact[2]);
            // 添加note字段
            contact.setNote(contactsTools.getNoteOfContact(id));
            // 添加nickName字段
            contact.setNickName(contactsTools.getNicknameOfContact(id));
            // 将contact转成String放入集合
            contacts.add(JSONObject.toJSONString(contact));
            cur.moveToNext();
        }
        cur.close();
        String array = contacts.toString();
        // Reads funcId from params again; it is the same value already held in callbackId.
        EventManager.callBack(context, params.getString("funcId"), "[" + array + "]");
    }

    /**
     * 保存联系人到通讯录
     */
    public void saveContact(JSONObject json) {
        // fastjson's getJSONObject returns null for a missing key, so an absent "contact" makes
        // the next calls throw NullPointerException.
        JSONObject contact = json.getJSONObject("contact");
        String callbackID = json.getString("funcId");
        // Phones and emails arrive as objects keyed phone0, phone1, … and email0, email1, …; the
        // loops below read them by index.
        JSONObject phones = contact.getJSONObject("phone");
        JSONObject emails = contact.getJSONObject("email");
        //昵称
        String nickName = contact.getString("nickName");
        //名
        String firstName = contact.getString("firstName");
        //姓
        String lastName = contact.getString("lastName");
        //备注
        String note = contact.getString("note");
        //公司名字
        String companyName = contact.getString("companyName");
        //部门名称
        String departmentName = contact.getString("departmentName");
        //职位
        String jobTitle = contact.getString("jobTitle");
        //生日
        String birthday = contact.getString("birthday");
        //插入raw_contacts表，后续操作通过反向引用使用其_id
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        // Applied as one ordered batch. The raw-contact insert must stay at index 0 because every
        // later operation back-references result 0.
        ArrayList<ContentProviderOperation>operations = new ArrayList<ContentProviderOperation>();
        // Null account name and type create a raw contact that belongs to no sync account.
        ContentProviderOperation op = ContentProviderOperation.newInsert(uri)
                .withValue("account_name", null)
                .withValue("account_type", null)
                .build();
        operations.add(op);
        uri = Uri.parse("content://com.android.contacts/data");
        //添加名字
        op = ContentProviderOperation.newInsert(uri)
                .withValueBackReference("raw_contact_id", 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.FAMILY_NAME,lastName)
                .withValue(StructuredName.GIVEN_NAME, firstName)
                .build();
        // The name row stores lastName as the family name and firstName as the given name.
        operations.add(op);
        //添加电话
        if (phones != null) {
            // Reads keys phone0 through phone(size-1): for {"phone0":"1","phone1":"2"} it inserts
            // two rows. Every number is stored as TYPE_MOBILE.
            for(int i = 0; i < phones.size(); i ++){
                op = ContentProviderOperation.newInsert(uri)
                        .withValueBackReference("raw_contact_id", 0)
                        .withValue(Data.MIMETYPE,
                                Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, phones.getString("phone" + i))
                        .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                        .build();
                operations.add(op);
            }
        }

        //添加邮箱
        if (emails != null) {
            // Same indexed-key scheme as phones, with keys email0, email1, …; every address is
            // stored as TYPE_WORK.
            for(int i = 0; i < emails.size(); i ++){
                op = ContentProviderOperation.newInsert(uri)
                        .withValueBackReference("raw_contact_id", 0)
                        .withValue(Data.MIMETYPE,
                                Email.CONTENT_ITEM_TYPE)
                        .withValue(Email.DATA, emails.getString("email" + i))
                        .withValue(Email.TYPE, Email.TYPE_WORK)
                        .build();
                operations.add(op);
            }
        }
        //添加生日
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
                .withValue(Event.START_DATE,birthday)
                .withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build();
        // The birthday, organization, nickname and note rows are always added, even when their
        // values are null.
        operations.add(op);
        //添加公司
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                .withValue(Organization.COMPANY,companyName)
                .withValue(Organization.JOB_DESCRIPTION, jobTitle)
                .withValue(Organization.DEPARTMENT, departmentName)
                .withValue(Organization.TYPE, Organization.TYPE_WORK).build();
        operations.add(op);
        //添加昵称
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE)
                .withValue(Nickname.NAME,nickName)
                .build();
        operations.add(op);

        //添加note
        op = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE)
                .withValue(Note.NOTE, note)
                .build();
        operations.add(op);
        try{
            // Runs the operations in list order, replacing each back reference with the raw
            // contact id produced by operation 0.
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
            // 回传成功
            EventManager.callBack(context, callbackID+"Success", "");
        }catch(RemoteException e){
            // 回传失败
            EventManager.callBack(context, callbackID+"Fail", "");
            // Both exception types send the same empty Fail callback; the exception itself is only
            // printed.
            e.printStackTrace();
        }catch(OperationApplicationException e){
            // 回传失败
            EventManager.callBack(context, callbackID+"Fail", "");
            e.printStackTrace();
        }

    }
    



}
