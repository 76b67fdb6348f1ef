/*
 * Lists the stored user records from DBmanager and lets the user pick or delete one. A tap hands
 * the chosen UserInfoEntity, with the target request code, to the target fragment through
 * IUserSelectedListener and pops this fragment off the back stack. A long press marks the row,
 * then opens a dialog whose single clickable row removes that item from the adapter; cancelling
 * the dialog clears the mark. The target fragment must implement IUserSelectedListener, or the
 * cast on a tap fails.
 */
package za.co.cyrivel.bookingapp.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import za.co.cyrivel.bookingapp.R;
import za.co.cyrivel.bookingapp.adapters.UserInfoAdapter;
import za.co.cyrivel.bookingapp.classes.AlertDialog;
import za.co.cyrivel.bookingapp.interfaces.IUserSelectedListener;
import za.co.cyrivel.bookingapp.servicelib.classes.Functions;
import za.co.cyrivel.bookingapp.servicelib.db.DBmanager;
import za.co.cyrivel.bookingapp.servicelib.entities.UserInfoEntity;

public class UserInfoPickerFragment extends BaseFragment {
    private UserInfoAdapter _userAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _v = inflater.inflate(R.layout.fragment_userpicker, container, false);

        ListView lvSearchResults = (ListView) _v
                .findViewById(R.id.listview_userpicker_results);

        // The adapter is built anew each time the view is created, from the list DBmanager returns
        // at that moment.
        _userAdapter = new UserInfoAdapter(getActivity(),
                DBmanager.getUserInfoList());
        lvSearchResults.setAdapter(_userAdapter);

        // The count is checked only here, so the empty view reflects how many records existed when
        // the view was created.
        if (_userAdapter.getCount() == 0)
            _v.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);

        // Pass the selected user back to the target fragment
        lvSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                IUserSelectedListener listener = (IUserSelectedListener) getTargetFragment();
                // The item is read from the list's adapter at the tapped position, and the request
                // code lets the target tell which of its requests this answer belongs to.
                listener.setSelectedUserInfo(
                        UserInfoPickerFragment.this.getTargetRequestCode(),
                        (UserInfoEntity) parent.getAdapter()
                                .getItem(position));
                _fragController.popBackStack(); // Remove this view from history
                // stack!
            }

        });

        lvSearchResults
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> listView,
                                                   View view, final int position, long id) {
                        // The pressed row is marked and the list redrawn, so the row stays
                        // highlighted while the dialog is open.
                        _userAdapter.addSelectedIndex(position);

                        _userAdapter.notifyDataSetInvalidated();

                        // Declared final so the delete row's click listener can dismiss it.
                        final AlertDialog dialog = new AlertDialog(
                                getActivity());
                        // Cancelling the dialog removes the mark added above, and the list is
                        // redrawn without the highlight.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                _userAdapter.removeSelectedIndex(position);
                                _userAdapter.notifyDataSetInvalidated();
                            }
                        });
                        dialog.show();

                        dialog.setMessage("Test");
                        dialog.setTitle(getResources().getString(
                                R.string.contact_select_action));
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        TextView tvDelete = (TextView) inflater.inflate(R.layout.textview_table_style, null);
                        tvDelete.setText(getResources().getString(R.string.user_info_picker_delete));
                        tvDelete.setBackgroundResource(R.drawable.bg_listview_item);
                        tvDelete.setClickable(true);
                        // The delete row fills the dialog's width and is 46 dp tall, converted to
                        // pixels for the screen's density.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, (int) Functions
                                .convertDpToPixel(46, getActivity()));
                        tvDelete.setLayoutParams(params);

                        tvDelete.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // position is the one captured when the long press happened, so
                                // the item removed is the row that was pressed.
                                _userAdapter.removeItemAtIndex(position);
                                dialog.dismiss();
                            }
                        });
                        dialog.setView(tvDelete);

                        // Returning true consumes the long press, so the ordinary item click does
                        // not also fire and close the picker.
                        return true;
                    }

                });

        return _v;

    }

    /**
     * This setup runs when the fragment is attached, before its view is created, and it does not
     * run again when only the view is re-created.
     */
    @Override
    public void onAttach(Activity a){
        super.onAttach(a);
        setTitle();
        _fragController.getTabBar().removeLeftIcon();
        _fragController.getTabBar().removeRightIcon();
        _fragController.getTabBar().removeMainButton();
    }
}
