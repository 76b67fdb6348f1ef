package za.co.cyrivel.bookingapp.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.UserImportAdapter;
import za.co.cyrivel.bookingapp.classes.ProgressDialog;
import za.co.cyrivel.bookingapp.interfaces.IUserSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.objects.UserInfo;
import za.co.cyrivel.bookingapp.servicelib.users.UserHandler;

/**
 * Lists the importable users and narrows them by name prefix as the user types. The chosen user is
 * passed to the target fragment, and then this fragment leaves the back stack.
 */
public class UserImportPickerFragment extends BaseFragment {
    private EditText txtSearchText;
    private ListView lvSearchResults;
    private AsyncUserFilter _searchTask;
    private UserImportAdapter _searchAdapter;
    private ArrayList<UserInfo> _users;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        _v = inflater.inflate(R.layout.fragment_user_import_picker, container, false);
        txtSearchText = (EditText)_v.findViewById(R.id.txt_user_import_picker_searchtext);
        lvSearchResults = (ListView)_v.findViewById(R.id.listview_user_import_picker_results);

        (new AsyncUserFetcher()).execute();
        // The user list is fetched each time the view is created. If the adapter is left over from
        // an earlier view, it is attached at once so the old list shows until the fetch returns.
        if(_searchAdapter != null)
            lvSearchResults.setAdapter(_searchAdapter);

        // Filter the list as the search text changes
        txtSearchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // TextWatcher counts are never negative, so every text change starts a new filter.
                if (count >= 0) {

                    // Abort current thread and create new one
                    if(_searchTask!=null){
                        // Only a running filter is cancelled. A cancelled AsyncTask calls
                        // onCancelled instead of onPostExecute, so its stale results never reach
                        // the list. A task that is pending or finished is just replaced.
                        if(_searchTask!=null && _searchTask.getStatus().equals(AsyncTask.Status.RUNNING)){
                            _searchTask.cancel(true);
                            _searchTask = null;
                        }
                    }
                    _searchTask = new AsyncUserFilter();
                    _searchTask.execute(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return _v;

    }

    class AsyncUserFetcher extends AsyncTask<Void, Integer, ArrayList<UserInfo>>{
        /**
         * Progress popup.
         */
        private ProgressDialog progress;
        @Override
        protected void onPreExecute()
        {
            // The progress popup is created at most once per fetch task.
            if(this.progress == null)
            {
                progress = new ProgressDialog(getActivity(), getResources().getString(R.string.loading_getting_cities));
                progress.show();
            }
        }
        @Override
        protected ArrayList<UserInfo> doInBackground(Void... params) {
            UserHandler handler = new UserHandler(getActivity());
            return handler.getUserImportList();
        }

        @Override
        protected void onPostExecute(ArrayList<UserInfo> result)
        {
            // A null result leaves _users and the list as they were.
            if(result != null) {
                _users = result;
                bindList(_users);
                if(progress != null)
                {
                    // Remove progress popup
                    progress.dismiss();
                    progress = null;
                }
            }
        }
    }

    /**
     * Matches on a case-sensitive prefix of Name. Empty search text matches every user. Before the
     * first fetch returns, _users is null and the result is an empty list.
     */
    class AsyncUserFilter extends AsyncTask<String, Integer, ArrayList<UserInfo>>{

        @Override
        protected ArrayList<UserInfo> doInBackground(String... params) {
            ArrayList<UserInfo> _filtered = new ArrayList<UserInfo>();
            if(_users != null)
            {
                for(UserInfo user : _users)
                {
                    if(user.Name.startsWith(params[0])){
                        _filtered.add(user);
                    }
                }
            }
            return _filtered;
        }

        @Override
        protected void onPostExecute(ArrayList<UserInfo> result)
        {
            bindList(result);
        }
    }

    /**
     * Adds and updates the list of contacts based on the provided data.
     * @param users List of contacts to show.
     */
    private void bindList(ArrayList<UserInfo> users){
        // The first call for a list view creates the adapter and adds the listeners. Later calls
        // only swap the items, so the listeners are never added twice; a view made again on return
        // from the back stack gets its own.
        if(_searchAdapter == null || lvSearchResults.getOnItemClickListener() == null)
        {
            _searchAdapter = new UserImportAdapter(getActivity(), users);
            lvSearchResults.setAdapter(_searchAdapter);

            // Hide keyboard if user touches list
            lvSearchResults.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(txtSearchText.getWindowToken(),
                            0);
                    // Returning false lets the ListView still handle the touch for scrolling and
                    // item clicks.
                    return false;
                }
            });

            // Choose user at given position. Then close current fragment
            lvSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The target fragment must implement IUserSelectedListener, or this cast
                    // throws.
                    IUserSelectedListener listener = (IUserSelectedListener)getTargetFragment();
                    // The item is read from the list's adapter, so the position refers to the
                    // filtered items shown. The target request code tells the target which of its
                    // requests this answer belongs to.
                    listener.setSelectedUserInfo(getTargetRequestCode(), ((UserInfo)parent.getAdapter().getItem(position)));
                    _fragController.popBackStack(); // Remove this view from history stack!
                }

            });
        }else _searchAdapter.setItems(users);
    }



    @Override
    public void onResume(){
        super.onResume();

        // Runs each time the fragment comes back to the foreground, so the title and tab bar are
        // reset after returning from other screens.
        setTitle();
        _fragController.getTabBar().removeLeftIcon();
        _fragController.getTabBar().removeRightIcon();
        _fragController.getTabBar().removeMainButton();
    }
}
