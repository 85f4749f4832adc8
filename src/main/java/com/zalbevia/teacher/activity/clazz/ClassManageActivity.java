/*
 * Shows and edits one class: a list header with the class portrait, name and invite code, and
 * below it the class's students, each with a masked phone number and a delete button. onCreate
 * reads the class id, builds the header and list, then getData loads the class and fills both
 * through the adapter and updateView. A new portrait comes from the camera or the gallery, is
 * written to one shared file path, compressed and uploaded, and the updated class is posted as an
 * UpdateClassInfo event, which the handler here applies by replacing clazz and re-rendering.
 * Deleting a student reloads the list, and deleting a class, offered only to organization masters,
 * closes the screen.
 */
package com.zalbevia.teacher.activity.clazz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherOrganizationManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

public class ClassManageActivity extends BaseActivity {

    /**
     * Intent extra key for the class id; onCreate falls back to 0 when it is absent.
     */
    public static final String CLAZZ_ID = "CLAZZ_ID";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; any other
     * code only re-renders the header.
     */
    public static final int INTENT_TYPE_TAKEPHOTO = 9001;
    public static final int INTENT_TYPE_PHOTOALBUM = 9002;

    TextView addStudentBtn;

    //list
    ListView listView;
    View headerView;
    ImageView portraitImageView;
    View portraitContainer;
    View nameContainer;
    TextView nameTextView;
    View inviteCodeContainer;
    TextView inviteCodeTextView;

    /**
     * Backed by the list handed to its constructor, so getData's clear and addAll change what
     * getCount and getView read.
     */
    StudentAdapter adapter;

    /**
     * Null until the first successful load or event; the header click handlers return early while
     * it is null, and updateView and the photo upload expect it to be set.
     */
    Clazz clazz;
    int clazzId;

    ClassInfoResponse classInfoResponse;

    /**
     * Launches this screen for the given class id, which arrives in the CLAZZ_ID extra.
     */
    public static void Start(Context context, int clazzId){
        Intent intent = new Intent(context, ClassManageActivity.class);
        intent.putExtra(CLAZZ_ID, clazzId);
        context.startActivity(intent);
    }

    /**
     * A null payload is ignored so the current header stays; otherwise the event's class replaces
     * the local one and the header is redrawn.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.UpdateClassInfo e){
        if(e.getData() == null){
            return;
        }
        clazz = e.getData();
        updateView();
    }

    /**
     * Any student change for a class triggers a full reload of class info and the student list.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.UpdateClassStudent e){
        getData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_classmanage);
        clazzId = getIntent().getIntExtra(CLAZZ_ID, 0);


        // initListView must run before getData, because the success callback writes into the
        // adapter and the header views it creates.
        initHeaderView();
        initListView();
        addStudentBtn = (TextView) findViewById(R.id.classmanage_add_student);
        addStudentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentAddActivity.Start(v.getContext(), clazzId);
            }
        });

        getData();

    }

    private void initHeaderView(){
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id304));
    }

    private void initListView(){
        listView = (ListView) findViewById(R.id.classmanage_list);
        // The header setup ends with listView.addHeaderView, so listView has to be assigned on the
        // line above first.
        initListHeadView();
        adapter = new StudentAdapter(this, R.layout.te_item_managestudent, new ArrayList<Student>());
        listView.setAdapter(adapter);
        listView.setDivider(null);

    }

    private void initListHeadView(){

        // Inflated with no parent, so the ListView sets the header's layout params when it is
        // added.
        headerView = (View) LayoutInflater.from(this).inflate(R.layout.te_header_classmanage,null);

        // portrait

        portraitContainer = headerView.findViewById(R.id.classmanage_portraitcontainer);
        portraitImageView = (ImageView) portraitContainer.findViewById(R.id.item_classmanage_portrait);

        ImageView leftImg = (ImageView) portraitContainer.findViewById(R.id.item_manage_leftimg);
        leftImg.setImageResource(R.drawable.ic_headportrait);

        portraitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clazz == null){
                    return;
                }
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ClassManageActivity.this);
                // Item 0 starts camera capture and item 1 the image picker; this order must match
                // the checks on which below.
                alertBuilder.setItems(new String[]{Utils.getApp().getString(R.string.te_string_id81), Utils.getApp().getString(R.string.te_string_id133)},new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both choices end with the image at this same path, so an old file is
                        // removed first and a cancelled capture cannot leave a stale portrait to
                        // upload.
                        File outputImage = new File(ImageManager.GetInstance().getClazzPortraitPath());
                        if (outputImage.exists()) {
                            outputImage.delete();
                        }


                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera write the full image to this file,
                            // which is why the camera branch of onActivityResult reads the file
                            // and not the result Intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(outputImage));
                            // resolveActivity returns null when no installed app can handle the
                            // intent; a toast is shown then instead of starting it.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(intent, INTENT_TYPE_TAKEPHOTO);
                            } else {
                                ToastUtils.showShort(Utils.getApp().getString(R.string.te_device_not_support));
                            }
                        } else if (which == 1) {
                            Intent intent = new Intent();
                            // ACTION_GET_CONTENT with an image MIME type lets the user pick any
                            // image; the chosen Uri comes back in onActivityResult's data.
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(intent, INTENT_TYPE_PHOTOALBUM);
                            } else {
                                ToastUtils.showShort(Utils.getApp().getString(R.string.te_device_not_support));
                            }
                        }
                    }
                });
                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();
            }
        });



        // name

        nameContainer = headerView.findViewById(R.id.classmanage_namecontainer);
        TextView leftName = (TextView) nameContainer.findViewById(R.id.item_manage_lefttext);
        leftName.setText(Utils.getApp().getString(R.string.te_string_id307));

        nameTextView = (TextView) nameContainer.findViewById(R.id.item_classmange_value);

        ImageView leftImg2 = (ImageView) nameContainer.findViewById(R.id.item_manage_leftimg);
        leftImg2.setImageResource(R.drawable.ic_name);

        nameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clazz == null){
                    return;
                }
                UpdateClassInfoActivity.Start(ClassManageActivity.this,clazz);
            }
        });

        // inviteCode

        inviteCodeContainer = headerView.findViewById(R.id.classmanage_invitecode_container);
        // The invite code row only displays the code: its arrow is hidden and it gets no click
        // listener.
        inviteCodeContainer.findViewById(R.id.item_manage_right_arrow).setVisibility(View.INVISIBLE);

        TextView leftInviteCode = (TextView) inviteCodeContainer.findViewById(R.id.item_manage_lefttext);
        leftInviteCode.setText(Utils.getApp().getString(R.string.te_string_id308));

        inviteCodeTextView = (TextView) inviteCodeContainer.findViewById(R.id.item_classmange_value);

        ImageView invitationIcon = (ImageView)inviteCodeContainer.findViewById(R.id.item_manage_leftimg);
        invitationIcon.setImageResource(R.drawable.ic_invitation);

        listView.addHeaderView(headerView);

    }

    /**
     * Shows a loading indicator and requests the class info; on success it stores the response,
     * swaps the adapter's contents for the class's students and redraws the header. A null
     * response only hides the indicator, and the data already shown stays.
     */
    private void getData(){
        showLoading(null);
        this.networkManager.getCoursePlanClazzInfo(this.clazzId, true, false, new RequestListener<ClassInfoResponse>() {
            @Override
            public void onSuccess(ClassInfoResponse params) {
                hideLoading();
                if(params != null){
                    classInfoResponse = params;
                    clazz = params.clazz;
                    adapter.clear();
                    // Students may be null or empty; the adapter is still cleared and notified, so
                    // the list then shows only the header.
                    if(DataUtils.isListNotEmpty(clazz.students)){
                        adapter.addAll(clazz.students);
                    }
                    adapter.notifyDataSetChanged();
                    updateView();
                }

            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }

    /**
     * Fills the header from clazz. The portrait falls back to a default drawable when portraitUrl
     * is null; the invite code text is only set when the code is non-null, so earlier text stays
     * otherwise.
     */
    private void updateView(){
        if(clazz.portraitUrl != null){
            ImageManager.GetInstance().displayPortrait(clazz.portraitUrl, portraitImageView);
        }else{
            portraitImageView.setImageResource(R.drawable.img_classdefaultgraph);
        }
        nameTextView.setText(clazz.info);
        if(clazz.invitationCode != null ) {
            inviteCodeTextView.setText(clazz.invitationCode+"");
        }
        // Only a teacher who is master of the class's organization gets the title bar button that
        // opens the delete popup; for others the button is left as it is.
        if(TeacherOrganizationManager.getInstance().isMasterByOrgId(clazz.organizationId)){
            ImageButton btn = getRightBtn();
            btn.setImageResource(R.drawable.btn_more);
            btn.setOnClickListener(v-> showClassDeletePopWindow(v));
        }
    }

    /**
     * Builds a 150dp wide popup from a two-entry layout, hiding the second entry and its divider
     * so only the delete class entry remains.
     */
    private void showClassDeletePopWindow(View view){
        View pop = getLayoutInflater().inflate(R.layout.te_popupwindow_handlelive,null);
        PopupWindow popupWindow = new PopupWindow(pop, ViewUtils.dp2px(getApplicationContext(),150), ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        // A non-null background drawable is set so that touches outside the popup dismiss it,
        // which outside touch handling needs on some platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        TextView firstTv = (TextView) pop.findViewById(R.id.popup_first);
        View firstDivide = pop.findViewById(R.id.divider_first);
        TextView secondTv = (TextView) pop.findViewById(R.id.popup_second);
        firstDivide.setVisibility(View.GONE);
        secondTv.setVisibility(View.GONE);
        // The popup is dismissed before deleteClass so only the confirmation dialog remains on
        // screen.
        View.OnClickListener clickListener = v -> {
            popupWindow.dismiss();
            deleteClass();
        };
        firstTv.setText(Utils.getApp().getString(R.string.te_delete_class));
        firstTv.setOnClickListener(clickListener);
        // The negative offsets of 110dp left and 5dp up pull the popup over and left of the anchor
        // button.
        popupWindow.showAsDropDown(view, ViewUtils.dp2px(getApplicationContext(),-110), ViewUtils.dp2px(getApplicationContext(),-5));
    }

    /**
     * Asks for confirmation, then calls updateClazz for this class id with a transparent loading
     * indicator; on success it shows a message, posts DeleteClassEvent and finishes, and on
     * failure the screen stays open.
     */
    private void deleteClass(){
        this.showConfirmCancelDialog(Utils.getApp().getString(R.string.te_delete_class_tip), v -> {
            showLoading("",STYLE_TRANSPARENT);
            this.networkManager.updateClazz(this.clazzId, true, null, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse params) {
                    hideLoading();
                    showText(Utils.getApp().getString(R.string.te_delete_class_success_tip));
                    EventManager.GetInstance().post(new EventConsts.DeleteClassEvent());
                    finish();
                }

                @Override
                public void onFailure(BaseException e, Throwable throwable) {
                    hideLoading();
                    networkManager.handleNetworkFailure(e, throwable);
                }
            });
        },null);
    }

    /**
     * Asks for confirmation and removes the student from this class without a loading indicator;
     * on success it posts UpdateClassStudent with this class id and reloads the list.
     */
    private void deleteStudent(Student student){
        this.showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id309), v -> {
            int studentId = student.id;
            this.networkManager.delClassStudent(this.clazzId, studentId, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse params) {
                    showText(Utils.getApp().getString(R.string.te_string_id310));
                    EventManager.GetInstance().post(new EventConsts.UpdateClassStudent(clazzId));
                    getData();
                }

                @Override
                public void onFailure(BaseException e, Throwable throwable) {
                    networkManager.handleNetworkFailure(e, throwable);
                }
            });
        },null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == INTENT_TYPE_TAKEPHOTO){

            // Only cancel and OK are handled; any other result code from the camera does nothing.
            if (resultCode == RESULT_CANCELED) {
                showText(Utils.getApp().getString(R.string.te_string_id92));
            }
            if (resultCode == RESULT_OK) {
                // The captured file is compressed and the resized copy is uploaded in a Clazz
                // holding only the id and portraitPath, so only the portrait is sent.
                ImageManager.GetInstance().compressClazzImage(ImageManager.GetInstance().getClazzPortraitPath());
                showLoading(Utils.getApp().getString(R.string.te_string_id28), STYLE_TRANSPARENT);
                Clazz c = new Clazz();
                c.id = clazz.id;
                c.portraitPath = ImageManager.GetInstance().getClazzResizedPortraitPath();
                this.networkManager.updateClassInfo(c, new RequestListener<ClassInfoResponse>() {
                    @Override
                    public void onSuccess(ClassInfoResponse params) {
                        // Only portraitUrl is copied back into the local class; the header itself
                        // is redrawn when the posted UpdateClassInfo event reaches the handler
                        // above.
                        clazz.portraitUrl = params.clazz.portraitUrl;
                        //更新课程详情
                        EventManager.GetInstance().post(new EventConsts.UpdateClassInfo().setData(clazz));
                        hideLoading();
                        showText(Utils.getApp().getString(R.string.te_string_id144));
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        networkManager.handleNetworkFailure(e,throwable);
                        hideLoading();
                        showText(Utils.getApp().getString(R.string.te_string_id147));
                    }
                });
            }


        }else if(requestCode == INTENT_TYPE_PHOTOALBUM){

            if (resultCode == RESULT_OK) {
                // The picked image is decoded and re-saved as JPEG at quality 90 into the shared
                // portrait path, so the gallery path continues from the same file as the camera
                // path.
                Uri uri = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    FileOutputStream outputStream = new FileOutputStream(new File(ImageManager.GetInstance().getClazzPortraitPath()));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    bitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                    showText(Utils.getApp().getString(R.string.te_string_id93));
                    return;
                }

                // From here the steps match the camera branch; only the success message differs,
                // and failure shows no extra text.
                ImageManager.GetInstance().compressClazzImage(ImageManager.GetInstance().getClazzPortraitPath());
                showLoading(Utils.getApp().getString(R.string.te_string_id28),STYLE_TRANSPARENT);
                Clazz c = new Clazz();
                c.id = clazz.id;
                c.portraitPath = ImageManager.GetInstance().getClazzResizedPortraitPath();
                this.networkManager.updateClassInfo(c, new RequestListener<ClassInfoResponse>() {
                    @Override
                    public void onSuccess(ClassInfoResponse params) {
                        clazz.portraitUrl = params.clazz.portraitUrl;
                        //更新课程详情
                        EventManager.GetInstance().post(new EventConsts.UpdateClassInfo().setData(clazz));
                        hideLoading();
                        showText(Utils.getApp().getString(R.string.te_string_id29));
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        networkManager.handleNetworkFailure(e,throwable);
                        hideLoading();
                    }
                });
            }


        }else {
            //头像之外的详情
            updateView();
        }
    }

    /**
     * Raw ArrayAdapter whose count and items come from studentList, the same list passed to the
     * super constructor; each row shows portrait, display name, masked phone and a delete button.
     */
    class StudentAdapter extends ArrayAdapter{

        Context context;
        List<Student> studentList;

        public StudentAdapter(Context context, int resource, List<Student> objects) {
            super(context, resource, objects);

            this.context = context;
            this.studentList = objects;

        }

        @Override
        public int getCount() {
            return studentList.size();
        }

        @Override
        public Object getItem(int position) {

            return studentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row returns id 0; nothing here reads item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
            // reused row takes them back from the tag.
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.te_item_managestudent, parent, false);
                holder.portrait = (ImageView) convertView.findViewById(R.id.item_managestu_portrait);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.item_managestu_name);
                holder.phoneTextView = (TextView) convertView.findViewById(R.id.item_managestu_phone);
                holder.delTextView = (View) convertView.findViewById(R.id.item_managestu_del);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            final Student student = this.studentList.get(position);
            ImageManager.GetInstance(context).displayStudentPortrait(student.portraitUrl, holder.portrait);
            // The name prefers the organization student's name and falls back to the student's own
            // name, then to an empty string; Optional.map yields empty when either step returns
            // null, so each null moves to the next fallback.
            String acutalName = Optional.of(student)
                    .map(student1 -> student1.getOrganizationStudent())
                    .map(organizationStudent -> organizationStudent.getStudentName())
                    .orElseGet(()->Optional.of(student)
                            .map(student1 -> student1.name).orElse(""));
            holder.nameTextView.setText(acutalName);
            if(!StringUtils.isEmpty(student.mobile)) {
                // Keeps the first three characters and everything from index 7 on, so an 11-digit
                // number such as 12345678901 shows as 123****8901; substring needs at least 7
                // characters.
                holder.phoneTextView.setText(String.format(Locale.getDefault(), "%s****%s", student.mobile.substring(0, 3), student.mobile.substring(7)));
            }else{
                // Cleared explicitly because the row may be recycled and would otherwise keep
                // another student's number.
                holder.phoneTextView.setText("");
            }
            // The listener is set again on every bind so that it captures this position's student
            // and not the one from a recycled row.
            holder.delTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    deleteStudent(student);

                }
            });

            return convertView;
        }

        /**
         * Holds one row's child views so getView skips findViewById when the row is reused.
         */
        class ViewHolder{

            ImageView portrait;
            TextView nameTextView;
            TextView phoneTextView;
            View delTextView;

        }
    }

}
