/*
 * Shows the members stored under groups/<firebaseProductionId> in the Firebase Realtime Database
 * as a live list, and lets the group's owner remove other members or open CreateInvite to add one.
 * onCreate reads the production id, title and owner uid from the intent extras, builds the
 * FirebaseRecyclerAdapter only when a user is signed in, and shows a progress dialog until the
 * first data arrives. onStart and onStop start and stop the adapter's listener, so they depend on
 * onCreate having built it. A remove tap reads the member uid from the button tag, asks for
 * confirmation, then removeUser deletes both the group entry and the member's entry under users.
 */
package com.drateren.pocketAC;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class CameraLogUserList extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Compared with the signed-in uid to decide whether the owner-only controls (add button,
     * remove buttons) are shown; "1" stays only when the activity is started without extras.
     */
    private String ownerUid = "1";
    /**
     * The production id keys both the group node that feeds the list and the member's productions
     * entry that removeUser deletes; title is only forwarded to CreateInvite.
     */
    private String firebaseProductionId = "1", title = "";
    private FirebaseAuth firebaseAuth;
    private com.google.firebase.database.FirebaseDatabase firebaseDatabase;
    /**
     * Stays null when no user was signed in during onCreate, which is why onStart and onStop check
     * it before use.
     */
    private FirebaseRecyclerAdapter listAdapter;
    private ProgressDialog progressDialog;

    // ********************************************************************************************************** Lifecycle
    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences prefs = getSharedPreferences("PocketAC", Context.MODE_PRIVATE);
        boolean isLight = prefs.getBoolean("isLight", false);

        // Set theme
        if (isLight)
            setTheme(R.style.Theme_ApertureList_Light);
        else
            setTheme(R.style.Theme_ApertureList_Dark);

        // The theme chosen above must be applied before super.onCreate and setContentView,
        // otherwise the inflated layout would not pick it up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);

        Button done = (Button) findViewById(R.id.done);
        done.setOnClickListener(this);
        // MULTIPLY blends the colour into the existing button background instead of replacing it,
        // so the button keeps its shape and pressed states.
        done.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.done), PorterDuff.Mode.MULTIPLY);

        Bundle extras = getIntent().getExtras();
        // With no extras the defaults above remain, so the query reads groups/1 and no signed-in
        // user matches the owner uid.
        if (extras != null) {
            title = extras.getString("title");
            firebaseProductionId = extras.getString("firebaseProductionId");
            ownerUid = extras.getString("ownerUid");
        }

        firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();

        // RecyclerView
        RecyclerView rv = (RecyclerView) findViewById(R.id.user_list);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Reverse layout together with stackFromEnd puts the last child of the group node at the
        // top of the screen and the first at the bottom.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        rv.setLayoutManager(llm);

        if (user != null) {

            // Only when the signed-in uid equals ownerUid is the add button given a listener and
            // made visible; other members just see the list.
            if (ownerUid.equals(user.getUid())) {
                // Add user button
                Button add = (Button) findViewById(R.id.add);
                add.setOnClickListener(this);
                add.setVisibility(View.VISIBLE);
                add.getBackground().setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.aux), PorterDuff.Mode.MULTIPLY);
            }

            // Progress dialog
            final ProgressDialog pd = new ProgressDialog(CameraLogUserList.this);
            // Kept in a field so onDestroy can close it if the activity ends before any data has
            // arrived.
            progressDialog = pd;
            pd.setMessage("Loading Users");
            pd.show();

            firebaseDatabase = FirebaseDatabaseHolder.getDatabase();
            // Each child under this node is turned into one GroupUser row; the query is the whole
            // node, unfiltered.
            com.google.firebase.database.DatabaseReference groupReference = firebaseDatabase.getReference().child("groups")
                    .child(firebaseProductionId);

            FirebaseRecyclerOptions<GroupUser> query = new FirebaseRecyclerOptions.Builder<GroupUser>()
                    .setQuery(groupReference, GroupUser.class).build();

            listAdapter = new FirebaseRecyclerAdapter<GroupUser, UserViewHolder>(query) {

                @Override
                public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.user_row, parent, false);

                    return new UserViewHolder(view);
                }

                @Override
                protected void onBindViewHolder(final UserViewHolder holder, int position, GroupUser model) {
                    // setMetaData stores this row's uid as the remove button's tag; holders are
                    // reused for different positions, so the tag is rewritten on every bind and
                    // the click handler reads the uid from it.
                    holder.setUserName(model.getName());
                    holder.setMetaData(model.getUid());

                    // Get current signed in user
                    final FirebaseUser user = firebaseAuth.getCurrentUser();

                    // The owner check is repeated on every bind because the signed-in user may
                    // have changed since onCreate.
                    if (user != null && ownerUid.equals(user.getUid())) {

                        // User is logged in
                        // Hide the delete button for the owner
                        if (model.getUid().equals(ownerUid)) {
                            // Setting GONE explicitly matters because a recycled holder may still
                            // show a remove button from an earlier row; this also keeps the owner
                            // from removing themself.
                            holder.removeButton.setVisibility(View.GONE);
                        } else {
                            holder.removeButton.setVisibility(View.VISIBLE);
                            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tag is read at click time, so it holds the uid from this
                                    // holder's most recent bind.
                                    final String clickedUserId = v.getTag().toString();

                                    final FirebaseUser user = firebaseAuth.getCurrentUser();

                                    // Confirm deletion
                                    if (ownerUid.equals(user.getUid()) && !user.getUid().equals(clickedUserId)) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(CameraLogUserList.this);
                                        builder.setTitle("Remove User?");
                                        builder.setPositiveButton("Remove",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Removal runs only from the positive button;
                                                        // Cancel's listener is empty and simply lets the
                                                        // dialog close.
                                                        removeUser(clickedUserId);
                                                    }
                                                });
                                        builder.setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) { }
                                                });
                                        builder.show();
                                    }
                                }
                            });
                        }
                    } else {
                        // User is not yet logged in or not owner
                        holder.removeButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onDataChanged() {
                    // onDataChanged runs after each batch of updates; the first call hides the
                    // loading dialog, and later calls find it already closed.
                    super.onDataChanged();
                    if (pd.isShowing())
                        pd.dismiss();
                }
            };

            // The divider takes its orientation from the layout manager (vertical by default) so
            // lines run between rows.
            rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), llm.getOrientation()));
            rv.setAdapter(listAdapter);
        }
    }

    // ********************************************************************************************************** Helpers

    // Handles the done and add buttons
    @Override
    public void onClick(View v) {
        // Only the done and add buttons use this listener; done just closes, and add is reachable
        // only for the owner.
        switch(v.getId()) {
            case R.id.done:
                finish();
                break;
            case R.id.add:
                // CreateInvite needs the production id to build the invite and the title to show
                // in the message.
                Intent intent = new Intent(this, CreateInvite.class);
                intent.putExtra("firebaseProductionId", firebaseProductionId);
                intent.putExtra("title", title);
                startActivity(intent);
                break;
        }
    }

    // Start listening
    @Override
    protected void onStart() {
        super.onStart();

        // If signed in
        if (firebaseAuth.getCurrentUser() != null) {
            // listAdapter was only created if a user was present in onCreate. Starting is gated on
            // the adapter existing.
            if (listAdapter != null)
                listAdapter.startListening();
        }
    }

    // Stop listening
    @Override
    protected void onStop() {
        super.onStop();

        // Only a list that was built, with a user signed in at onCreate, is listening
        if (listAdapter != null)
            listAdapter.stopListening();
    }

    @Override
    protected void onDestroy() {
        // Closing a still-visible dialog here stops its window from outliving the activity when
        // the user leaves before loading finishes.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    // Remove user from group
    private void removeUser(String clickedUserId) {
        if (firebaseAuth.getCurrentUser() != null) {
            // Two separate writes: one drops the member from the group list shown here, the other
            // drops the production from the member's own record; neither result is awaited.
            firebaseDatabase.getReference().child("groups").child(firebaseProductionId).child(clickedUserId).removeValue();
            firebaseDatabase.getReference().child("users").child(clickedUserId).child("productions").child(firebaseProductionId).removeValue();
        }
    }


    // ********************************************************************************************************** View holder
    public static class UserViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both views are looked up once per inflated row and reused on every bind.
         */
        private final TextView userName;
        private final ImageView removeButton;

        public UserViewHolder(View itemView) {
            super(itemView);

            userName = (TextView) itemView.findViewById(R.id.name);
            removeButton = (ImageView) itemView.findViewById(R.id.remove);
        }

        public void setUserName(String name) {
            userName.setText(name);
        }

        /**
         * The tag is the only link between a row's remove button and the member uid it acts on.
         */
        public void setMetaData(String tag) {
            removeButton.setTag(tag);
        }
    }
}
