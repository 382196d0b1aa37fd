/*
 * Lists the device's audio files so the user can tick some within a count quota and the robot's
 * remaining capacity, then copies them into a local Robot/audio folder and uploads them one at a
 * time. loadfile runs on a worker thread and posts message 1 so the handler builds the adapter on
 * the UI thread. Checkbox clicks fill three Hashtables keyed by list position and adjust
 * robotSurplusSize. update turns those tables into parallel arrays and starts the first upload;
 * the handler saves each uploaded file's details and chains the next upload through the shared
 * index i. qFail clears the selection, index and capacity whenever an upload fails or is
 * cancelled.
 */
package com.hl.robotapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hl.robot.data.FileLimitSize;
import com.hl.robot.data.IntelligencePlayAudioDetailInfo;
import com.hl.robot.data.IntelligencePlayAudioInfo;
import com.hl.robot.general.ActivityManager;
import com.hl.robot.general.Request;
import com.hl.robot.utils.CharacterParser;
import com.hl.robot.utils.CopyFile;
import com.hl.robot.utils.MyToast;
import com.hl.robot.utils.Utils;
import com.hl.robot.views.MsgDialog;
import com.hl.robot.views.MyCannotDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 本地音频
 * 
 */
@SuppressLint({ "InflateParams", "DefaultLocale" })
public class LocalaudioActivity extends MucisActivity {
    private Context context;
    // Passed to appVolumeUploadInfo with each uploaded file's details.
    private String ipcsid;
    // Nickname read from preferences and stored as the creator of each uploaded file.
    private String Username;
    private String name;
    // Sync preference; when it is empty and there is no wifi, the add button refuses to upload
    // instead of asking for confirmation.
    private String wifi;
    private String devicesn;
    // Most files that may be ticked at once; clamped to 0 in onCreate, and with 0 no checkbox can
    // stay ticked.
    private int audionumber;

    private List<IntelligencePlayAudioInfo> array = new ArrayList<IntelligencePlayAudioInfo>(); // 本地音频列表
    // List position mapped to file path for each ticked row; titles and audiolength use the same
    // position keys and are added and removed together.
    private Hashtable<Integer, String> selectid = new Hashtable<Integer, String>();
    private Hashtable<Integer, String> titles = new Hashtable<Integer, String>(); // 音乐标题
    private Hashtable<Integer, String> audiolength = new Hashtable<Integer, String>(); // 音乐时长
    // Index into allurl, alltitle and alltime of the file being uploaded; the handler advances it
    // after each upload succeeds and qFail sets it back to 0.
    private int i = 0;

    private TextView title;
    private TextView filename;
    private TextView totalnumber;
    private TextView robotsize;

    private Button addlocalaudio;

    private ImageView reback_btn;

    private LinearLayout selectsize;
    private Adapter adapter;
    private ListView audiolist;
    private boolean isMulChoice = false;
    // Remaining capacity in MB with two decimals, as shown in robotsize; the initial text is shown
    // until a stored or server value is read.
    private String SurplusSize = "300.00";
    // Remaining robot capacity in bytes; ticking a file subtracts its size and unticking adds it
    // back, so it always excludes the current selection.
    private long robotSurplusSize = 0l;
    // Filled by update from the selection tables; entry i of each of these three arrays is used
    // for the same upload step.
    private String[] alltitle = null;
    private String[] alltime = null;
    private String[] allurl = null;
    // A single object reused for every uploaded file; its fields are overwritten before each
    // appVolumeUploadInfo call.
    private IntelligencePlayAudioDetailInfo ipad = new IntelligencePlayAudioDetailInfo();
    private String audiourl;

    // The extras bundle must carry ipcsid, name and audionumber, because getExtras returning null
    // would make the first getString call throw.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOverRideKeyDown(false);
        setContentView(R.layout.localaudio);
        context = this;
        // 将当前Activity压入栈
        ActivityManager.getInstance().addActivity(this);

        Bundle bundle = getIntent().getExtras();
        ipcsid = bundle.getString("ipcsid");
        name = bundle.getString("name");
        audionumber = bundle.getInt("audionumber");

        // A negative quota becomes 0, so the counter reads "0/0" and the quota check refuses every
        // tick.
        if (audionumber < 0) {
            audionumber = 0;
        }

        Username = spt.readSharedPreferences("usernickname");
        wifi = spt.readSharedPreferences("wifi");
        // init must come first because initRobotSize writes into the robotsize view that init
        // looks up.
        init(); // 初始化
        initRobotSize();

        // The loading dialog stays up until message 1 arrives, which the handler only gets after
        // loadfile has filled array on the worker thread.
        showDialog(true, "加载中…", false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadfile();
                handler.sendEmptyMessage(1);
            }
        }).start();

        reback_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the player dialog before finishing, so nothing keeps playing after the
                // screen closes.
                showAudioPlayerDialog(false, null, null, 0, null, array, null);
                finish();
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
            }
        });

        addlocalaudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With wifi both branches upload at once; without wifi, an empty preference blocks
                // the upload, and any other value asks for confirmation through showNoteDialog.
                Boolean flag = Utils.isWifi(context);
                if (wifi.trim().compareTo("") == 0) {
                    if (flag) {
                        update();
                    } else {
                        showFailDialog(true, "已选择仅在wifi下同步，请先连接wifi");
                    }
                } else {
                    if (flag) {
                        update();
                    } else {
                        showNoteDialog(true);
                    }
                }
            }
        });
    }

	// Looks up the views and fills the header texts; the counter starts at "0/" plus the quota,
	// and the capacity text shows SurplusSize's starting value.
	private void init() {

        selectsize = (LinearLayout) findViewById(R.id.selectsize);

        title = (TextView) findViewById(R.id.title);
        filename = (TextView) findViewById(R.id.filename);
        totalnumber = (TextView) findViewById(R.id.totalnumber);
        robotsize = (TextView) findViewById(R.id.robotsize);

        addlocalaudio = (Button) findViewById(R.id.addlocalaudio);

        audiolist = (ListView) findViewById(R.id.audiolist);

        reback_btn = (ImageView) findViewById(R.id.reback_btn);

        robotsize.setText("（机器人剩余:" + SurplusSize + "M）");

        title.setText("添加" + name);
        filename.setText(name + "容量:");
        totalnumber.setText("0/" + audionumber);

    }

    /**
     * 获取并显示机器人剩余容量
     */
    private void initRobotSize() {
        // The stored capacity is parsed as bytes, for example 314572800 / 1024 / 1024 gives
        // "300.00"; if parsing fails, both fields keep their previous values.
        try {
            robotSurplusSize = Long.parseLong(getRobotSurplusSize());
            SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024
                    / 1024);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        robotsize.setText("（机器人剩余:" + SurplusSize + "M）");
        devicesn = spt.readSharedPreferences("devicesn");
        // A fresh capacity is only requested when a device serial is stored; the reply reaches the
        // handler branch that reads a FileLimitSize.
        if (devicesn != null && devicesn.trim().compareTo("") != 0) {
            Request request = new Request(LocalaudioActivity.this, handler);
            request.getRobotSizeInfo(devicesn);
        }
    }

    // The three selection tables are joined with CRLF by pash and split back into arrays, so two
    // ticked files give two-element arrays; all later steps index these arrays with i.
    private void update() {
        try {
            String title = pash(titles);
            String time = pash(audiolength);
            String url = pash(selectid);
            alltitle = title.split("\r\n");
            alltime = time.split("\r\n");
            allurl = url.split("\r\n");
            for (int i = 0; i < allurl.length; i++) {
                // Every selected path must end in .mp3, .wav or .m4a, compared case-sensitively;
                // one other extension stops the whole batch before anything is copied or uploaded.
                String type = allurl[i].substring(allurl[i].lastIndexOf("."));
                if (".mp3".equals(type) || ".wav".equals(type)
                        || ".m4a".equals(type)) {

                } else {
                    showFailDialog(true, "仅支持格式为mp3、wav、m4a的音频");
                    return;
                }
            }
            // Copies the selected files on a separate thread while the upload runs; a target file
            // that already exists is left alone.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        for (int i = 0; i < allurl.length; i++) {
                            String type = null;
                            CopyFile File = new CopyFile();
                            File fromfile = new File(allurl[i]);
                            int sit = allurl[i].lastIndexOf(".");
                            // Without a dot, type stays null and string concatenation puts the
                            // text "null" in the target name.
                            if (sit > 0) {
                                type = allurl[i].substring(sit);
                            }
                            // 音频路径
                            File tofile = new File(Environment
                                    .getExternalStorageDirectory().getPath()
                                    + "/Robot/audio/" + name + "/"
                                    + alltitle[i] + type);
                            if (!tofile.exists()) {
                                File.copyFile(fromfile, tofile);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // The progress dialog reads i and alltime for its label, so it must be shown only
            // after the arrays are built.
            showsProgressDialog(true);
            // 上传
            Request request = new Request(LocalaudioActivity.this, handler);
            try {
                // Only the file at index i starts here; each later file is started by the handler
                // after the previous one finishes.
                request.upload(allurl[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            myApplication.capi.cancleRequest(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                // Runs after loadfile has finished, so the adapter is built on a complete, sorted
                // array.
                case 1:
                    adapter = new Adapter(context);
                    audiolist.setAdapter(adapter);
                    showDialog(false, "", false);
                    break;
                case 2:
                    showDialog(false, "", false);
                    break;
                case 555811088:
                    // msg.obj is an Integer percentage; only values below 100 are shown here, and
                    // the branch that starts the next file sets 100 itself.
                    int ii = (Integer) msg.obj;
                    if (ii < 100) {
                        updataprogress.setProgress(ii);
                    }
                    break;
                case 555876352:
                    Log.e("上传本地音频成功", "成功");
                    // 上传文件成功后 保存歌曲信息
                    audiourl = msg.obj.toString();
                    ipad.setIpct_url(audiourl);
                    ipad.setIpct_creator(Username);
                    ipad.setIpct_length(alltime[i]);
                    ipad.setIpct_title(alltitle[i]);
                    Request request = new Request(LocalaudioActivity.this,
                            handler);
                    request.appVolumeUploadInfo(ipad, ipcsid);
                    // i is increased only after ipad has been filled, so with two files the first
                    // success leaves i at 1 and the next-file branch uploads allurl[1].
                    i++;
                    break;
                case 555876624:
                    qFail();
                    MyToast.getInstance().showToast(context, "上传文件失败，请重试");
                    break;
                case 554828032:
                    qFail();
                    // msg.obj is a result code string; after the reset, one particular code also
                    // asks for the capacity again.
                    String code = msg.obj.toString();
                    if ("30500010".equals(code)) {
                        initRobotSize();
                    }
                    break;
                case 554836513:
                    // A FileLimitSize reply gives the remaining size in bytes; it is saved under
                    // "robotSurplusSize" and shown in MB.
                    FileLimitSize fileLimitSize = (FileLimitSize) msg.obj;
                    if (fileLimitSize != null) {
                        robotSurplusSize = fileLimitSize.getOdd_size();
                        spt.saveSharedPreferences("robotSurplusSize",
                                "" + robotSurplusSize);
                        // 文件容量
                        try {
                            SurplusSize = String.format("%.2f", 1.0
                                    * robotSurplusSize / 1024 / 1024);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        robotsize.setText("（机器人剩余:" + SurplusSize + "M）");
                    }
                    break;
                case 16851456:
                    // 没有成功
                    qFail();
                    break;
                case 538059297:
                    break;
                // Marks the current file as complete, refreshes the capacity from the reply, and
                // then either starts the file at index i or ends the batch.
                case 571605008:
                    updataprogress.setProgress(100);
                    fileLimitSize = (FileLimitSize) msg.obj;
                    if (fileLimitSize != null) {
                        robotSurplusSize = fileLimitSize.getOdd_size();
                        spt.saveSharedPreferences("robotSurplusSize",
                                "" + robotSurplusSize);
                        // 文件容量
                        try {
                            SurplusSize = String.format("%.2f", 1.0
                                    * robotSurplusSize / 1024 / 1024);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        robotsize.setText("（机器人剩余:" + SurplusSize + "M）");
                    }
                    // Chooses between the next file and the end of the batch: with three files, i
                    // values 1 and 2 upload again, and 3 ends the batch.
                    if (i < alltime.length) {
                        File file = new File(allurl[i]);
                        if (file != null && file.exists()) {
                            long filesize = file.length();
                            // The next file goes up only if it is strictly smaller than the
                            // capacity the reply just reported; otherwise the whole selection is
                            // reset.
                            if (filesize < robotSurplusSize) {
                                Request request1 = new Request(LocalaudioActivity.this, handler);
                                try {
                                    request1.upload(allurl[i]);
                                    // The bar is set back to 0 and the label shows the step as i+1
                                    // of the total, for example 2/3 for the second of three files.
                                    updataprogress.setProgress(0);
                                    processnote.setText("添加中…… "
                                            + (i + 1) + "/"
                                            + alltime.length);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // 没有成功
                                qFail();
                                MyToast.getInstance().showToast(context, "超出容量限制，上传失败");
                            }
                        } else {
                            qFail();
                            MyToast.getInstance().showToast(context, "上传文件失败，请重试");
                        }
                    } else {
                        // 上传全部完成
                        showAudioPlayerDialog(false, null, null, 0, null, array, null);
                        finish();
                        showsProgressDialog(false);
                    }
                    break;
                default:
                    // Any message code not handled above resets the selection and shows a server
                    // error toast.
                    qFail();
                    MyToast.getInstance().showToast(context, "服务器异常");
                	break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    // Hashtable转成string
    public String pash(Hashtable<Integer, String> hashtab) {
        // Joins the table's values with CRLF in the order the Hashtable enumerates its keys, which
        // is not sorted by key; an empty table, or an exception during the walk, gives an empty
        // string.
        String s;
        try {
            int i = 0;
            s = "";
            Enumeration<Integer> en = hashtab.keys();
            while (en.hasMoreElements()) {
                Integer key = en.nextElement();
                String data = hashtab.get(key);
                if (i > 0) {
                    s = s + "\r\n";
                }
                s = s + data;
                i++;
            }
        } catch (Exception e) {
            s = "";
        }
        return s;
    }

    @SuppressLint("DefaultLocale")
    private Cursor cursor = null;

    // Runs on the worker thread started in onCreate; it rebuilds array from the media store in
    // title order and then sorts it again with the comparator below.
    private void loadfile() {
        try {
            array.clear();
            String[] columns = new String[] { MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.MIME_TYPE };
            cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Audio.Media.TITLE);

            // A new cursor sits before its first row, so moveToNext is called at the start of each
            // of the getCount passes.
            for (int i = 0; i < cursor.getCount(); i++) {
                IntelligencePlayAudioInfo fileinfo = new IntelligencePlayAudioInfo();
                cursor.moveToNext();
                int indextimes = cursor
                        .getColumnIndex(MediaStore.Audio.Media.DURATION);
                int indexpath = cursor
                        .getColumnIndex(MediaStore.Audio.Media.DATA);
                // The duration column is formatted by Utils.getaudioTime for the row text; the
                // file name after the last slash, without its extension, becomes the shown name.
                int tm = cursor.getInt(indextimes);
                String strpath = cursor.getString(indexpath);
                String strtitle = strpath.substring(strpath.lastIndexOf("/") + 1);
                // A name without a dot has none of the extensions below, so it is skipped.
                if (strtitle.lastIndexOf(".") < 0) {
                    continue;
                }
                fileinfo.setName(strtitle.substring(0, strtitle.lastIndexOf(".")));
                fileinfo.setLength(Utils.getaudioTime(tm));
                fileinfo.setUrl(strpath);
                String type = strpath.substring(strpath.lastIndexOf("."));
                // Only .mp3, .wav and .m4a files outside any path containing "Robot" and with a
                // non-zero length are added.
                if (".mp3".equals(type) || ".wav".equals(type)
                        || ".m4a".equals(type)) {
                    if (isrobot(strpath)) {

                    } else {
                        File file = new File(strpath);
                        if (file.length() > 0) {
                            // The size in MB is cut to two digits after the point: 3407872 bytes
                            // gives 3.25, and 1000000 bytes gives "0.95"; Math.min stops a short
                            // text such as "3.5" from being cut past its end.
                            String size = (1.0 * file.length() / 1024) / 1024
                                    + "";
                            fileinfo.setSizeString(size.substring(0,
                                    Math.min(size.length(), size.lastIndexOf(".") + 3)));
                            array.add(fileinfo);
                        }
                    }
                }
            }

            // Names are converted by CharacterParser.getSelling and upper-cased. A name starting
            // with a digit is ordered by its leading number, any other name counts as
            // Long.MAX_VALUE, and equal values fall back to string order. So "2abc" comes before
            // "10x", although plain string order would put "10x" first.
            Collections.sort(array, new Comparator<IntelligencePlayAudioInfo>() {
                // 数字开头的排最前，其余按字符串比较
                @Override
                @SuppressLint("DefaultLocale")
                public int compare(IntelligencePlayAudioInfo item1,
                        IntelligencePlayAudioInfo item2) {
                    int ret = 0;
                    try {
                        // 先分辨是否为数字开头，是数字则要比较数字大小
                        // 转成大写，忽略大小写比较
                        String str1 = CharacterParser.getInstance()
                                .getSelling(item1.getName()).toUpperCase();
                        String str2 = CharacterParser.getInstance()
                                .getSelling(item2.getName()).toUpperCase();
                        String sortString1 = str1.substring(0, 1);
                        String sortString2 = str2.substring(0, 1);
                        long n1, n2;
                        if (sortString1.matches("[0-9]")) {
                            // Because the text starts with a digit, find matches at index 0, and
                            // the greedy \d* takes the whole leading run of digits, such as 10
                            // from "10X".
                            String regc = "\\d*";
                            Pattern p = Pattern.compile(regc);
                            // 当名称首字母为数字时，则取出来比较
                            Matcher m = p.matcher(str1);
                            if (m.find()) {
                                try {
                                    n1 = Long.parseLong(m.group());
                                } catch (Exception e) {
                                    // A digit run too long for a long counts as Long.MAX_VALUE and
                                    // is ordered with the names that do not start with a digit.
                                    n1 = Long.MAX_VALUE;
                                }
                            } else {
                                n1 = Long.MAX_VALUE;
                            }
                        } else {
                            n1 = Long.MAX_VALUE;
                        }
                        if (sortString2.matches("[0-9]")) {
                            String regc = "\\d*";
                            Pattern p = Pattern.compile(regc);
                            Matcher m = p.matcher(str2);
                            if (m.find()) {
                                try {
                                    n2 = Long.parseLong(m.group());
                                } catch (Exception e) {
                                    n2 = Long.MAX_VALUE;
                                }
                            } else {
                                n2 = Long.MAX_VALUE;
                            }
                        } else {
                            n2 = Long.MAX_VALUE;
                        }
                        if (n1 < n2) {
                            ret = -1;
                        } else if (n1 > n2) {
                            ret = 1;
                        } else {
                            // 两者都为数字或者非数字，直接用字符串比较就好
                            ret = str1.compareTo(str2);
                        }
                    } catch (Exception e) {
                        Log.e("本地音频文件排序", "异常");
                        // Any exception, such as substring on an empty converted name, makes this
                        // comparison return -1.
                        ret = -1;
                    }
                    return ret;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The dialog view is inflated once and reused; the bar and the label are looked up on each
    // show, and the handler's progress branches use them afterwards.
    private View progressplyerDialogview = null;
    private MyCannotDialog progressplyerdialog = null;
    private TextView processnote;
    private ProgressBar updataprogress;

    // With true it shows the upload dialog, with the label built from i and alltime; with false it
    // resets the bar and dismisses the dialog if one was created.
    private void showsProgressDialog(boolean bln) {
        try {
            if (bln) {
                if (progressplyerDialogview == null) {
                    progressplyerDialogview = LayoutInflater.from(this).inflate(
                            R.layout.progressbar_dialog, null);
                }
                updataprogress = (ProgressBar) progressplyerDialogview
                        .findViewById(R.id.updataprogress);
                processnote = (TextView) progressplyerDialogview
                        .findViewById(R.id.note);
                updataprogress.setMax(100);
                processnote.setText("添加中…… "
                        + (i + 1) + "/"
                        + alltime.length);
                if (progressplyerdialog == null) {
                    progressplyerdialog = new MyCannotDialog(this,
                            progressplyerDialogview);
                }
                progressplyerdialog.show();
                // The back key opens the cancel confirmation and returns false; every other key
                // returns true, so the dialog consumes it.
                progressplyerdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        boolean flag = true;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            showCancleDialog(true);
                            flag = false;
                        }
                        return flag;
                    }
                });
                // 设置弹框宽高
                setMyCannotDialogSize(progressplyerdialog, 3, 2, 2);
            } else {
                if (progressplyerdialog != null) {
                    updataprogress.setProgress(0);
                    progressplyerdialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Holds the views of one row so that a recycled row skips the findViewById lookups.
    class Holder {
        private TextView title;
        private TextView times;
        private TextView path;
        private CheckBox ceb;
    }

    // Rows read array by position, and the selection tables use the same positions, so a recycled
    // row shows the right checked state; creating an adapter also makes the capacity row visible.
    class Adapter extends BaseAdapter {

        int showflag = View.VISIBLE;
        LayoutInflater inflater = null;
        Holder holder = null;
        boolean flag = false;

        @SuppressLint("UseSparseArrays")
        public Adapter(Context context) {
            selectsize.setVisibility(View.VISIBLE);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int position) {
            return array.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.localaudioitem, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.strTitle);
                holder.times = (TextView) convertView
                        .findViewById(R.id.strARTIST);
                holder.path = (TextView) convertView
                        .findViewById(R.id.strALBUM);
                holder.ceb = (CheckBox) convertView
                        .findViewById(R.id.checkii);
                holder.ceb.setVisibility(showflag);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.title.setText(array.get(position).getName());
            holder.times.setText(array.get(position).getLength() + "/"
                    + array.get(position).getSizeString() + "M");
            holder.path.setText(array.get(position).getUrl());
            // The checked state is set from selectid on every bind, because a recycled view still
            // carries the previous row's state.
            String id = selectid.get(position);
            if (id != null) {
                holder.ceb.setChecked(true);
            } else {
                holder.ceb.setChecked(false);
            }
            // A new listener is set on each bind, replacing the one from the row this view showed
            // before.
            holder.ceb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        // The quota counts the rows already ticked: with a quota of 3 and three
                        // ticked, a fourth tick is undone with a toast.
                        if (selectid.size() >= audionumber) {
                            MyToast.getInstance().showToast(context, "最多只能添加"
                                    + audionumber + "项");
                            ((CheckBox) v).setChecked(false);
                        } else {
                            long size = 0l;
                            File file = new File(array.get(position)
                                    .getUrl());
                            if (file != null) {
                                size = file.length();
                                // Single files over 10 MB, that is 10485760 bytes, are refused.
                                if (size > 10l * 1024 * 1024) {
                                    ((CheckBox) v).setChecked(false);
                                    showToast("无法上传该文件，单个文件不超过10M");
                                    return;
                                }
                            }
                            // Compared with the running capacity, which already excludes earlier
                            // ticks: with 5 MB left, a 3 MB tick leaves 2 MB, and a 4 MB file is
                            // then refused.
                            if (size > robotSurplusSize) {
                                ((CheckBox) v).setChecked(false);
                                showToast("无法上传该文件，剩余容量不足");
                                return;
                            }
                            String id = selectid.get(position);
                            addlocalaudio.setVisibility(View.VISIBLE);
                            // Only a position not already in selectid is added to the three
                            // tables; the counter then shows the new count over the quota.
                            if (id == null) {
                                selectid.put(
                                        position,
                                        array.get(position)
                                                .getUrl());
                                audiolength.put(
                                        position,
                                        array.get(position)
                                                .getLength());
                                titles.put(
                                        position,
                                        array.get(position).getName());
                                totalnumber.setText(selectid.size()
                                        + "/"
                                        + audionumber);
                            }
                            try {
                                // The size is subtracted here and added back when the row is
                                // unticked, so the displayed capacity follows the selection.
                                robotSurplusSize -= size;
                                SurplusSize = String.format("%.2f", 1.0
                                      * robotSurplusSize / 1024 / 1024);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            robotsize.setText("（机器人剩余:" + SurplusSize
                                    + "M）");
                        }
                    } else {
                        // Unticking removes the position from all three tables and adds the size
                        // of the file at the stored path back; a file that no longer exists adds
                        // 0.
                        String id = selectid.get(position);
                        if (id != null) {
                            selectid.remove(position);
                            audiolength.remove(position);
                            titles.remove(position);
                            totalnumber.setText(selectid.size() + "/"
                                    + audionumber);
                            long size = 0l;
                            File file = new File(id);
                            if (file != null && file.exists()) {
                                size = file.length();
                            }
                            robotSurplusSize += size;
                            // 文件容量
                            try {
                                SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024 / 1024);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            robotsize.setText("（机器人剩余:" + SurplusSize + "M）");
                        }
                    }
                    // The add button stays hidden whenever nothing is selected.
                    if (selectid.size() < 1) {
                        addlocalaudio.setVisibility(View.INVISIBLE);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a row outside multi-choice mode opens the player dialog for that
                    // row's file.
                    if (!isMulChoice) {
                        showAudioPlayerDialog(true, array
                                .get(position).getName(), array
                                .get(position).getUrl(), position, null, array, null);
                    }
                }
            });
            return convertView;
        }
    }

    // Returns true when the path contains "Robot" anywhere, compared case-sensitively; loadfile
    // uses it to leave out the folder that update copies into.
    private boolean isrobot(String str) {
        String pattern = ".*Robot.*";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    // Does the same as the back button in the title bar: closes the player dialog, finishes, and
    // plays the slide-out animation.
    @Override
    public void onBackPressed() {
        showAudioPlayerDialog(false, null, null, 0, null, array, null);
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    // Asks for confirmation before uploading over mobile data; confirming calls update and then
    // closes the dialog. The view and the dialog are created once, and the button listeners are
    // set again on each show.
    private void showNoteDialog(boolean isShow) {
        try {
            if (isShow) {
                if (noteDialogview == null) {
                    noteDialogview = LayoutInflater.from(this).inflate(
                            R.layout.delete_dialog, null);
                }
                TextView note = (TextView) noteDialogview
                        .findViewById(R.id.note);
                Button cancel = (Button) noteDialogview
                        .findViewById(R.id.cancel);
                Button sure = (Button) noteDialogview.findViewById(R.id.sure);
                note.setText("当前使用移动网络，是否继续上传?");
                cancel.setText("取消");
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        notedialog.dismiss();
                    }
                });
                sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        update();
                        notedialog.dismiss();
                    }
                });
                if (notedialog == null) {
                    notedialog = new MsgDialog(this, noteDialogview);
                }
                notedialog.show();
                setMsgDialogSize(notedialog, 3, 3, 2);
            } else {
                if (notedialog != null) {
                    notedialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MsgDialog notedialog = null;
    private View noteDialogview = null;

    // Shown when back is pressed during an upload; confirming resets the selection through qFail
    // and then closes the activity.
    private void showCancleDialog(boolean isShow) {
        try {
            if (isShow) {
                if (cancleDialogview == null) {
                    cancleDialogview = LayoutInflater.from(this).inflate(
                            R.layout.delete_dialog, null);
                }
                TextView note = (TextView) cancleDialogview
                        .findViewById(R.id.note);
                Button cancel = (Button) cancleDialogview
                        .findViewById(R.id.cancel);
                Button sure = (Button) cancleDialogview.findViewById(R.id.sure);
                note.setText("是否取消上传?");
                cancel.setText("取消");
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cancledialog.dismiss();
                    }
                });
                sure.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        qFail();
                        cancledialog.dismiss();
                        finish();
                    }
                });
                if (cancledialog == null) {
                    cancledialog = new MsgDialog(this, cancleDialogview);
                }
                cancledialog.show();
                setMsgDialogSize(cancledialog, 3, 3, 2);
            } else {
                if (cancledialog != null) {
                    cancledialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MsgDialog cancledialog = null;
    private View cancleDialogview = null;

    // 上传失败
    private void qFail() {
        // Everything after a failing step, such as an unreadable stored capacity, is skipped by
        // the catch.
        try {
            // i is reset along with the selections, so the next upload starts again from the first
            // selected file. The adapter is rebuilt so every checkbox is drawn unticked. The
            // reserved sizes are given back by reading the last capacity the server reported.
            i = 0;
            selectid.clear();
            audiolength.clear();
            titles.clear();
            totalnumber.setText("0/" + audionumber);
            addlocalaudio.setVisibility(View.INVISIBLE);
            adapter = new Adapter(context);
            audiolist.setAdapter(adapter);
            showsProgressDialog(false);
            robotSurplusSize = Long.parseLong(getRobotSurplusSize());
            SurplusSize = String.format("%.2f", 1.0 * robotSurplusSize / 1024 / 1024);
            robotsize.setText("（机器人剩余:" + SurplusSize + "M）");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Dismisses only dialogs that are showing and drops their views as well, so a later show
    // inflates fresh ones.
    private void closewindow() {
        try {
            if (progressplyerdialog != null && progressplyerdialog.isShowing()) {
                progressplyerdialog.dismiss();
                progressplyerdialog = null;
                progressplyerDialogview = null;
            }
            if (notedialog != null && notedialog.isShowing()) {
                notedialog.dismiss();
                notedialog = null;
                noteDialogview = null;
            }
            if (cancledialog != null && cancledialog.isShowing()) {
                cancledialog.dismiss();
                cancledialog = null;
                cancleDialogview = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回收资源
     */
    @Override
    protected void onDestroy() {
        // Pending handler messages are removed before the fields are cleared, so no branch runs on
        // data that has already been released.
        try {
            // 把当前Activity推出栈
            ActivityManager.getInstance().removeActivity(LocalaudioActivity.this);
            handler.removeCallbacksAndMessages(null);
            closewindow();

            if (selectid != null) {
                selectid.clear();
                selectid = null;
            }
            if (titles != null) {
                titles.clear();
                title = null;
            }
            if (audiolength != null) {
                audiolength.clear();
                audiolength = null;
            }
            if (array != null) {
                array.clear();
                array = null;
            }
            // Closes the media query cursor that loadfile opened.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
