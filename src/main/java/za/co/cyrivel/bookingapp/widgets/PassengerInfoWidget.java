/*
 * Collects one passenger's booking details in an inflated form: title, names, email, phone, date
 * of birth and any rows tagged "extra_info". A slider dialog fills the date of birth, and the
 * loadUserInfo overloads prefill the form from a stored or supplied user. The reset button empties
 * the form. getInfoObject reads the fields into a PassengerItem and validates it; when it passes,
 * it writes the details back to the local user store, keyed by name and surname. The widget's
 * position, set by setPosition and 0 until then, ties it to its parent fragment when a user is
 * imported or cleared.
 */
package za.co.cyrivel.bookingapp.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.googlecode.android.widgets.DateSlider.DateSlider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import za.co.cyrivel.bookingapp.DateSlider.AlternativeDateSlider;
import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.fragments.BaseFragment;
import za.co.cyrivel.bookingapp.fragments.UserImportPickerFragment;
import za.co.cyrivel.bookingapp.interfaces.IUserSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.db.DBmanager;
import za.co.cyrivel.bookingapp.servicelib.entities.UserInfoEntity;
import za.co.cyrivel.bookingapp.servicelib.flights.PassengerItem;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;

/**
 * Every field lookup below goes through _v, and field values are read from the views on each call
 * rather than cached, except the date of birth.
 */
public class PassengerInfoWidget extends TableLayout {

    private Context _context;
    private View _v;
    private EditText _txtPhoneNumber;
    /**
     * Date the DOB slider opens on; it starts 30 years before now and moves to any date of birth
     * loaded later.
     */
    private Calendar defaultDate = Calendar.getInstance();
    private Calendar minDate = Calendar.getInstance();
    /**
     * Latest date the slider allows, fixed at the moment the widget is built.
     */
    private Calendar maxDate = Calendar.getInstance();
    /**
     * Display format for the DOB field, e.g. 5 March 1985 shows as 05-03-1985.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Chosen date of birth; the text field only displays it, and getInfoObject reads this value,
     * so null means no DOB and fails validation.
     */
    private Date _dob;
    /**
     * Zero-based passenger index, used as the request code for the import picker and as the
     * argument to clearUserInfo.
     */
    private int _position = 0;
    /**
     * Set only by the three-argument constructor; while null, import does nothing and reset
     * notifies no one.
     */
    private BaseFragment _parentFragment;

    public PassengerInfoWidget(Context context) {
        super(context);
        _context = context;
        init();
    }

    public PassengerInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        init();
    }

    /**
     * Constructor to use when import and reset must reach the parent fragment.
     */
    public PassengerInfoWidget(Context context, BaseFragment parentFragment) {
        super(context);
        _context = context;
        _parentFragment = parentFragment;
        init();
    }

    /**
     * Shared setup run by all three constructors after _context, and for the third
     * _parentFragment, is assigned; it wires the DOB picker, import and reset buttons.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(_context);
        // Inflating with this widget as root attaches the layout's views as its children and
        // returns the widget itself, so _v and this are the same view.
        _v = inflater.inflate(R.layout.widget_passenger_info, this);

        // Both buttons are found by tag rather than id and may be absent from the layout, hence
        // the null checks below.
        TextView btnImportUser = (TextView) _v.findViewWithTag("btn_passenger_info_import");
        TextView btnResetUser = (TextView) _v.findViewWithTag("btn_passenger_info_reset");
        final EditText txtDOB = (EditText)_v.findViewById(R.id.txt_passengerwidget_dob);
        _txtPhoneNumber = (EditText)_v.findViewById(R.id.txt_passengerwidget_phonenumber);



        // Shifts the slider's opening date back 30 years, so a widget created in year Y first
        // offers a date in Y-30.
        defaultDate.add(Calendar.YEAR, -30);

        txtDOB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the finger-up action opens the dialog, so one tap creates one dialog rather
                // than one per touch event.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    // Opens on defaultDate with no lower bound and maxDate as the upper bound; the
                    // picked date goes into _dob and is shown formatted.
                    AlternativeDateSlider dobSlider = new AlternativeDateSlider(_context, new DateSlider.OnDateSetListener() {
                        @Override
                        public void onDateSet(DateSlider view, Calendar selectedDate) {
                            _dob = selectedDate.getTime();
                            txtDOB.setText(dateFormat.format(_dob));
                        }
                    }, defaultDate, null, maxDate);
                    dobSlider.show();
                    dobSlider.setTitle(getResources().getString(R.string.dialog_passenger_dob_title));
                }

                // Returning true consumes every touch, so the EditText's own touch handling does
                // not run and the field is filled only through the dialog.
                return true;
            }
        });

        if(btnImportUser!=null){
            btnImportUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a parent fragment there is no controller to show the picker, so the
                    // click is ignored.
                    if(_parentFragment!=null){
                        UserImportPickerFragment uipf = new UserImportPickerFragment();
                        uipf.setController(_parentFragment.getFragmentController());
                        // The parent becomes the picker's target with the zero-based position as
                        // request code, so the result carries which passenger it belongs to.
                        uipf.setTargetFragment(_parentFragment, _position);
                        _parentFragment.getFragmentController().updateContentFragment(uipf, true);
                    }
                }
            });
        }

        if(btnResetUser!=null){
            btnResetUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Spinner spnTitle = (Spinner)_v.findViewById(R.id.ddl_flight_passanger_form_title);
                    EditText txtFirstName = (EditText)_v.findViewById(R.id.txt_passengerwidget_firstname);
                    EditText txtSurname = (EditText)_v.findViewById(R.id.txt_passengerwidget_lastname);
                    EditText txtEmail = (EditText)_v.findViewById(R.id.txt_passengerwidget_emailaddress);
                    EditText txtPhoneNumber = (EditText)_v.findViewById(R.id.txt_passengerwidget_phonenumber);
                    EditText txtDOB = (EditText)_v.findViewById(R.id.txt_passengerwidget_dob);

                    // Extra rows are found by the "extra_info" tag inside the widget's table;
                    // within each TableRow, text fields are emptied and spinners return to their
                    // first item, the same child types getInfoObject reads.
                    ArrayList<View> extras = Functions.getViewsByTag((TableLayout)_v.findViewById(R.id.table_passenger_info_widget), "extra_info");
                    for (View ext : extras){
                        if(ext instanceof TableRow){
                            TableRow tr = (TableRow)ext;
                            for(int i=0;i<tr.getChildCount();i++){
                                if(tr.getChildAt(i) instanceof EditText){
                                    ((EditText)tr.getChildAt(i)).setText("");
                                }else if(tr.getChildAt(i) instanceof Spinner){
                                    ((Spinner)tr.getChildAt(i)).setSelection(0);
                                }
                            }
                        }
                    }


                    // The title returns to the first spinner entry, the same index loadUserInfo
                    // picks when no title matches.
                    spnTitle.setSelection(0);
                    txtFirstName.setText("");
                    txtSurname.setText("");
                    txtEmail.setText("");
                    txtPhoneNumber.setText("");
                    txtDOB.setText("");
                    // Clearing _dob, not just the text, is what makes a later getInfoObject report
                    // the DOB as missing.
                    _dob = null;

                    // Only a widget built with its parent fragment has one to tell.
                    if(_parentFragment!=null){
                        ((IUserSelectedListener)_parentFragment).clearUserInfo(_position);
                    }

                }
            });
        }
    }

    /**
     * Takes a one-based number: setPosition(2) shows the heading followed by " 2" and stores 1 in
     * _position.
     */
    public void setPosition(int position){
        _position = position - 1;
        TextView lblHeading = (TextView)_v.findViewById(R.id.lbl_passengerwidget_heading);
        lblHeading.setText(_context.getResources().getString(R.string.widget_passenger_heading) + " " + position);
    }

    /**
     * Strips a leading zero from the phone number as it is edited; in this class it is attached by
     * the loadUserInfo overloads.
     */
    TextWatcher phoneNumberFormatWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Needs at least two characters, so a lone "0" stays until more is typed, while "0821"
            // becomes "821".
            if (editable.length() > 1 && editable.toString().startsWith("0")){
                // The watcher detaches during its own setText so the change does not call back
                // into it, then reattaches; one leading zero goes per edit, e.g. "00821" becomes
                // "0821".
                _txtPhoneNumber.removeTextChangedListener(this);
                String number = editable.toString();
                number = number.substring(1, number.length());
                _txtPhoneNumber.setText(number);
                _txtPhoneNumber.setSelection(number.length());
                _txtPhoneNumber.addTextChangedListener(phoneNumberFormatWatcher);
            }
        }
    };

    /**
     * Prefills from the first stored user; an empty or null list passes null on, which the
     * overload ignores.
     */
    private void loadUserInfo(){
        List<UserInfoEntity> entityList = DBmanager.getUserInfoList();

        UserInfoEntity userInfo = null;
        if(entityList!=null && entityList.size()>0) {
            userInfo = entityList.get(0);
        }

        // load the user details
        loadUserInfo(userInfo);
    }

    /**
     * Fills the form from a stored entity whose DOB is a string in the entity's own format; a null
     * entity leaves everything unchanged.
     */
    public void loadUserInfo(UserInfoEntity userInfo){

        Spinner spnTitle = (Spinner)_v.findViewById(R.id.ddl_flight_passanger_form_title);
        EditText txtFirstName = (EditText)_v.findViewById(R.id.txt_passengerwidget_firstname);
        EditText txtSurname = (EditText)_v.findViewById(R.id.txt_passengerwidget_lastname);
        EditText txtEmail = (EditText)_v.findViewById(R.id.txt_passengerwidget_emailaddress);
        EditText txtPhoneNumber = (EditText)_v.findViewById(R.id.txt_passengerwidget_phonenumber);
        EditText txtDOB = (EditText)_v.findViewById(R.id.txt_passengerwidget_dob);

        if (userInfo != null){
            // An empty title leaves the spinner as it is; a title not found in the spinner's list
            // selects index 0.
            if(!userInfo.Title.equals("")){
                Functions.writeLog("TITLE", userInfo.Title);
                int titleIndex = 0;
                for(int i=0;i<spnTitle.getAdapter().getCount();i++){
                    Functions.writeLog("TITLE_IN_LIST", i + " - " + (String)spnTitle.getItemAtPosition(i));
                    if(((String)spnTitle.getItemAtPosition(i)).equals(userInfo.Title)){
                        titleIndex = i;
                        Functions.writeLog("TITLE_INDEX_SET", String.valueOf(i));
                        break;
                    }
                }
                Functions.writeLog("SETTING_SELECTION_TO", String.valueOf(titleIndex));
                spnTitle.setSelection(titleIndex);
                spnTitle.invalidate();
            }

            txtFirstName.setText(userInfo.Name);
            txtSurname.setText(userInfo.Surname);
            txtEmail.setText(userInfo.Email);
            txtPhoneNumber.setText(userInfo.PhoneNumber);
            // The watcher is attached after the stored number is set, so a loaded number keeps its
            // leading zero until the user edits it.
            txtPhoneNumber.addTextChangedListener(phoneNumberFormatWatcher);
            if(!userInfo.DOB.equals("")){
                try{
                    // Parsed with the entity's format and redisplayed as dd-MM-yyyy; if parsing
                    // fails the stack trace is printed and _dob, the field and defaultDate keep
                    // their earlier values.
                    _dob = UserInfoEntity.getDOBformat().parse(userInfo.DOB);
                    txtDOB.setText(dateFormat.format(_dob));
                    // Date.getYear counts from 1900 and getMonth from 0, like Calendar's months,
                    // so a 1985 birth date gives 85+1900 = 1985 and the slider reopens on that
                    // day.
                    defaultDate.set(_dob.getYear()+1900, _dob.getMonth(), _dob.getDate());
                }catch(ParseException e){
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Same filling as the entity overload, but reads a Date for DOB and the EmailAddress and
     * ContactNumber fields; only a non-null DOB replaces _dob.
     */
    public void loadUserInfo(UserInfo userInfo){

        Spinner spnTitle = (Spinner)_v.findViewById(R.id.ddl_flight_passanger_form_title);
        EditText txtFirstName = (EditText)_v.findViewById(R.id.txt_passengerwidget_firstname);
        EditText txtSurname = (EditText)_v.findViewById(R.id.txt_passengerwidget_lastname);
        EditText txtEmail = (EditText)_v.findViewById(R.id.txt_passengerwidget_emailaddress);
        EditText txtPhoneNumber = (EditText)_v.findViewById(R.id.txt_passengerwidget_phonenumber);
        EditText txtDOB = (EditText)_v.findViewById(R.id.txt_passengerwidget_dob);

        if (userInfo != null){
            if(!userInfo.Title.equals("")){
                Functions.writeLog("TITLE", userInfo.Title);
                int titleIndex = 0;
                for(int i=0;i<spnTitle.getAdapter().getCount();i++){
                    Functions.writeLog("TITLE_IN_LIST", i + " - " + (String)spnTitle.getItemAtPosition(i));
                    if(((String)spnTitle.getItemAtPosition(i)).equals(userInfo.Title)){
                        titleIndex = i;
                        Functions.writeLog("TITLE_INDEX_SET", String.valueOf(i));
                        break;
                    }
                }
                Functions.writeLog("SETTING_SELECTION_TO", String.valueOf(titleIndex));
                spnTitle.setSelection(titleIndex);
                spnTitle.invalidate();
            }

            txtFirstName.setText(userInfo.Name);
            txtSurname.setText(userInfo.Surname);
            txtEmail.setText(userInfo.EmailAddress);
            txtPhoneNumber.setText(userInfo.ContactNumber);
            txtPhoneNumber.addTextChangedListener(phoneNumberFormatWatcher);
            if(userInfo.DOB!=null){
                _dob = userInfo.DOB;
                txtDOB.setText(dateFormat.format(userInfo.DOB));
                // Same year offset as in the entity overload, so the slider reopens on the loaded
                // birth date.
                defaultDate.set(userInfo.DOB.getYear()+1900, userInfo.DOB.getMonth(), userInfo.DOB.getDate());
            }

        }
    }


    /**
     * Reads the form into a PassengerItem and records validation messages in its ErrorList; it
     * saves the user only when that list is empty, so calling it writes to the database.
     */
    public PassengerItem getInfoObject() {
        Spinner ddlTitle = (Spinner)_v.findViewById(R.id.ddl_flight_passanger_form_title);
        EditText txtFirstName = (EditText)_v.findViewById(R.id.txt_passengerwidget_firstname);
        EditText txtLastName = (EditText)_v.findViewById(R.id.txt_passengerwidget_lastname);
        EditText txtEmail = (EditText)_v.findViewById(R.id.txt_passengerwidget_emailaddress);
        EditText txtPhoneNumber = (EditText)_v.findViewById(R.id.txt_passengerwidget_phonenumber);

        PassengerItem item = new PassengerItem();

        item.Title = ddlTitle.getSelectedItem().toString();
        item.Name = txtFirstName.getText().toString();
        item.Surname = txtLastName.getText().toString();
        item.Email = txtEmail.getText().toString();
        item.Telephone = txtPhoneNumber.getText().toString();
        item.DOB = _dob;

        // Each EditText or Spinner in an extra row becomes a name-value pair named by that child's
        // tag; other child types are skipped.
        item.Extras = new ArrayList<>();
        ArrayList<View> extras = Functions.getViewsByTag((TableLayout)_v.findViewById(R.id.table_passenger_info_widget), "extra_info");
        for (View v : extras){
            if(v instanceof TableRow){
                TableRow tr = (TableRow)v;
                for(int i=0;i<tr.getChildCount();i++){
                    if(tr.getChildAt(i) instanceof EditText){
                        item.Extras.add(new BasicNameValuePair((String)tr.getChildAt(i).getTag(), ((EditText)tr.getChildAt(i)).getText().toString()));
                    }else if(tr.getChildAt(i) instanceof Spinner){
                        item.Extras.add(new BasicNameValuePair((String)tr.getChildAt(i).getTag(), ((Spinner)tr.getChildAt(i)).getSelectedItem().toString()));
                    }
                }
            }
        }

        // Validation
        if(item.Name==null || item.Name.equals("")){
            item.ErrorList.add(_context.getResources().getString(R.string.validation_flight_passenger_info_name));
        }
        if(item.Surname==null || item.Surname.equals("")){
            item.ErrorList.add(_context.getResources().getString(R.string.validation_flight_passenger_info_surname));
        }
        if(item.Email==null || item.Email.equals("")){
            item.ErrorList.add(_context.getResources().getString(R.string.validation_flight_passenger_info_email));
        }
        if(item.DOB==null){
            item.ErrorList.add(_context.getResources().getString(R.string.validation_flight_passenger_info_dob));
        }
        // A phone number is rejected when empty or shorter than 8 characters, e.g. "8211234" has 7
        // and fails; both cases add the same message.
        if(item.Telephone==null || item.Telephone.equals("")){
            item.ErrorList.add(_context.getResources().getString(R.string.validation_flight_passenger_info_phone));
        }else if(item.Telephone!=null && item.Telephone.length()<8){
            item.ErrorList.add(_context.getResources().getString(R.string.validation_flight_passenger_info_phone));
        }

        // Saving details to DB
        if(item.ErrorList.size()<=0){
            // Reuses a stored user with the same name and surname, otherwise creates one, so
            // entering the same passenger twice updates one record.
            UserInfoEntity entity = DBmanager.getUserInfoByNameAndSurname(item.Name, item.Surname);
            if(entity==null){
                entity = new UserInfoEntity();
            }

            entity.Name = item.Name;
            entity.Surname = item.Surname;
            entity.Email = item.Email;
            entity.Title = item.Title;
            entity.PhoneNumber = item.Telephone;
            // Stored in the entity's own date format, which loadUserInfo parses back; DOB is
            // non-null here because a null one would have added an error.
            entity.DOB = UserInfoEntity.getDOBformat().format(item.DOB);
            entity.save();
            Functions.writeLog("SAVED", " saved");
        }

        // Logged on every call, whether or not validation passed.
        Functions.writeLog("NUMBER", item.Telephone);
        Functions.writeLog("NUMBER_LENGTH", String.valueOf(item.Telephone.length()));
        return item;
    }

}
