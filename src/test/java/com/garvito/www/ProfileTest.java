/*
 * Drives the personal-centre screens of the driver app under Robolectric against the test backend,
 * standing in for the other apps and services those screens use. A media-store provider and a
 * geocoder shadow are installed, and the test answers gallery, camera and crop requests itself.
 * asked() waits for a pending startActivityForResult, and reply() hands RESULT_OK back to the top
 * screen with that request code, so each image flow runs as ask, write a JPEG, reply. The tests
 * check screen text, toasts and the backend's account records after nickname, avatar, licence and
 * car details are saved. They also browse the driver card's photos, full-size avatar and share
 * action.
 */
package com.garvito.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelio.www.widget.WheelView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Personal centre, nickname and avatar, driver info completion, driver card, licence photos, share. */
@RunWith(AppTestRunner.class)
@Config(shadows = ProfileTest.Places.class)
public class ProfileTest {
    /**
     * The intent action the screens use to ask for a crop; crop() checks the request against it.
     */
    private static final String CROP = "com.android.camera.action.CROP";
    private final Device device = new Device();
    /**
     * The Robolectric application, used to read started activities, load drawables and build
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        // Starts the backend if it is not running and resets its data. The MediaScanner is then
        // registered under the media store's authority, so each test's calls to the media store
        // reach it.
        TestServer.ensureRunning();
        TestServer.reset();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The device's media store, asked to scan the camera's output file: it leaves the file as it is. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers any call with EXTRA_STREAM set to a file Uri built from the given path. The
            // scanned file is thus reported at the place it already has.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric treat the provider as created; every other operation
            // below is a no-op returning null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's geocoding service: it knows the place of the fixes these tests give. */
    @Implements(Geocoder.class)
    public static class Places {
        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder present lets code that checks isPresent() go on to call
            // getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored. Every fix yields the same single address,
            // whose province, city and district appear joined as "广东省广州市白云区" on the personal
            // centre and the driver card.
            Address place = new Address(Locale.CHINA);
            place.setAdminArea("广东省");
            place.setLocality("广州市");
            place.setSubLocality("白云区");
            return Collections.singletonList(place);
        }
    }

    @After
    public void close() {
        device.close();
    }

    private String text(int id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private static JsonObject user(String phone) {
        return HomeTest.account(phone).getAsJsonObject("USER");
    }

    /**
     * Runs the screen until it asks another app (gallery, camera, crop) for a result. Popup buttons
     * that ask are clicked without the device's run, which would hand the request to nobody.
     */
    private IntentForResult asked(String action) {
        // The limit is 5 s of wall-clock time, while the main looper is idled in 10 ms steps so
        // the screen can reach its startActivityForResult.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(app).peekNextStartedActivityForResult() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + action + " asked: " + device.screen());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // A startActivityForResult is also recorded as a started activity. That entry is dropped
        // here so later getNextStartedActivity calls in a test see only what comes after.
        shadowOf(app).getNextStartedActivity();
        IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        return asked;
    }

    /** The other app finishes with RESULT_OK and the given data, as Android hands it back. */
    private void reply(IntentForResult asked, Intent data) {
        // Delivers the result to whichever screen is on top, with the request code it asked with;
        // the data may be null, as the camera reply passes.
        shadowOf(device.top()).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, data);
    }

    /** A JPEG picture of the given size (a disc on a plain ground), as a camera leaves it. */
    private static File picture(File file, int width, int height) throws IOException {
        // The picture is a white ground with a blue disc of diameter width/2 placed at a quarter
        // of each side, so crops and scales change visible content.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(java.awt.Color.BLUE);
        g.fillOval(width / 4, height / 4, width / 2, width / 2);
        g.dispose();
        // Creates the parent folders first, since DCIM under external storage does not exist on a
        // fresh device.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private void fromGallery(String name) throws IOException {
        // A 1000x1000 JPEG under DCIM answers the pending pick request as a file Uri.
        File photo = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".jpg"), 1000, 1000);
        reply(asked(Intent.ACTION_PICK), new Intent().setData(Uri.fromFile(photo)));
    }

    /**
     * Plays the gallery's crop app: it reads aspect and size as ints, cuts the largest centred area of
     * that aspect (the whole picture without one) and scales it to the size.
     */
    private void crop() throws IOException {
        IntentForResult asked = asked(CROP);
        Intent ask = asked.intent;
        // Missing extras read as 0. The assertion requires the output size to have the asked
        // aspect, so an aspect of 1:1 with an output of 400x400 passes.
        int ax = ask.getIntExtra("aspectX", 0), ay = ask.getIntExtra("aspectY", 0);
        int outX = ask.getIntExtra("outputX", 0), outY = ask.getIntExtra("outputY", 0);
        assertEquals("crop aspect " + ax + ":" + ay + " for " + outX + "x" + outY + " (else stretched)", outX * ay, outY * ax);
        BufferedImage source = ImageIO.read(new File(ask.getData().getPath()));
        int w = source.getWidth(), h = source.getHeight();
        // This keeps the largest centred area of the aspect. For a 1200x1600 picture at 4:3,
        // 1200*3 > 1600*4 is false, so h = 1200*3/4 = 900, x = 0 and y = (1600-900)/2 = 350.
        if (w * ay > h * ax) {
            w = h * ax / ay;
        } else {
            h = w * ay / ax;
        }
        BufferedImage out = new BufferedImage(outX, outY, BufferedImage.TYPE_INT_RGB);
        int x = (source.getWidth() - w) / 2, y = (source.getHeight() - h) / 2;
        out.createGraphics().drawImage(source, 0, 0, outX, outY, x, y, x + w, y + h, null);
        // The crop is written to the file named by EXTRA_OUTPUT, and the reply carries an empty
        // intent. The screen must read the crop from the path it chose.
        ImageIO.write(out, "jpg", new File(((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        reply(asked, new Intent());
    }

    private static BufferedImage image(String path) throws IOException {
        // Downloads a stored picture by its server path so the test can check the pixel size that
        // was really uploaded.
        return ImageIO.read(new URL("http://images.example" + path));
    }

    /** A single tap on a picture (its zoom view closes the screen). */
    private void tapPicture(View picture) {
        long t = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // Down and up are 50 ms apart at one point, making a single tap. The 600 ms run gives the
        // screen time to act on it before the caller waits for the previous screen.
        device.run(600);
    }

    private PersonalActivity personal() {
        device.login(TestServer.DRIVER, TestServer.PASSWORD);
        // Gives the device a location fix; Places turns it into the address the personal centre
        // shows.
        HomeTest.locate(23.1291, 113.2644);
        device.run(500);
        HomeTest.drawer(device, R.id.home);
        PersonalActivity personal = device.waitFor(PersonalActivity.class, 3000);
        // The car plate loads separately from the screen. Waiting for it means the driver's car
        // record has arrived before a test reads the car fields.
        device.waitFor("driver's car", 5000, () -> text(R.id.tv_car_info).equals("粤A12345"));
        return personal;
    }

    private void opens(int row, Class<? extends Activity> screen) {
        device.tap(row);
        // Each row must open its screen within 3 s. Back must then return to the personal centre,
        // so the next row is tapped there.
        device.waitFor(screen, 3000);
        device.back();
        device.waitFor(PersonalActivity.class, 3000);
    }

    @Test
    public void personalCentreShowsDriverCarAndPlace_rowsOpenTheirScreens_aNewNickAloneIsSaved() {
        personal();
        assertEquals("张建国", text(R.id.user_name));
        assertEquals("13800000000", text(R.id.tv_mobile));
        assertEquals("平板/13米/30吨", text(R.id.tv_car_detail));
        device.waitFor("located address", 5000, () -> text(R.id.tv_address).equals("广东省广州市白云区"));
        opens(R.id.ll_myaccount, MyCountActivity.class);
        opens(R.id.choose_circuit, DriverCircuitOfferActivity.class);
        opens(R.id.ll_comments, DriverCommentsActivity.class);
        opens(R.id.ll_Setting, SettingActivity.class);
        // Clicked directly, so the dial intent is still pending to read as the next started
        // activity.
        device.find(R.id.rl_contact_server).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008000000", dial.getDataString());

        device.tap(R.id.ll_edit_info);
        device.waitFor(UserEditActivity.class, 3000);
        assertEquals("张建国", text(R.id.tv_username));
        device.tap(R.id.rl_change_user_name);
        ((EditText) device.find(R.id.edit)).setText("张师傅");
        device.tap(R.id.tv_commit);
        device.tap(R.id.tv_save);
        device.waitFor(MainActivity.class, 5000);
        assertEquals("张师傅", user(TestServer.DRIVER).get("USER_NAME").getAsString());
        assertEquals("张师傅", text(R.id.tv_username));
    }

    @Test
    public void newDriverSetsNickAndAvatar_thenUploadsTheThreeLicencesAndCompletesTheCar_untilReview() throws Exception {
        String phone = "13812345678";
        // Registers a fresh driver the way the app does: it requests an SMS key, then registers
        // with the MD5 of the password, that key and an empty name.
        TestServer.call("/apis/users/getmsgkey", "{'USER_CODE':'" + phone + "'}", "");
        TestServer.call("/apis/users/registerdriver", "{'USER_CODE':'" + phone + "','USER_PASSWORD':'"
                + TestServer.md5("abc123") + "','KEY':'" + TestServer.sms(phone) + "','USER_NAME':''}", "");
        MainActivity main = device.login(phone, "abc123");
        ImageView head = main.findViewById(R.id.iv_userhead);
        // Comparing constant states checks the head shows the default driver icon resource, not
        // only an equal-looking image.
        assertSame("driver icon without avatar", app.getDrawable(R.drawable.icon_driver_ov).getConstantState(),
                head.getDrawable().getConstantState());

        HomeTest.drawer(device, R.id.home);
        device.waitFor(UserEditActivity.class, 3000);
        // A driver with no profile opening the drawer's home entry lands on the edit screen with a
        // toast, and the name reads as unset.
        assertEquals("请先完善资料", device.toast());
        assertEquals("未设置", text(R.id.tv_username));
        device.tap(R.id.rl_change_user_name);
        ((EditText) device.find(R.id.edit)).setText("王师傅");
        device.tap(R.id.tv_commit);
        device.tap(R.id.rl_change_user_head);
        device.run(400);
        // The full-size view button stays hidden while there is no avatar.
        assertFalse("no full-size view without avatar", device.find(R.id.btn_detail).isShown());
        // performClick rather than device.tap, so the gallery request stays pending for asked() as
        // its javadoc requires.
        device.find(R.id.btn_gallery).performClick();
        fromGallery("me");
        crop();
        device.tap(R.id.tv_save);
        device.waitFor(MainActivity.class, 10000);
        assertEquals("保存成功！", device.toast());
        assertEquals("王师傅", user(phone).get("USER_NAME").getAsString());
        // The avatar is checked by the height of the stored picture: 400 pixels, the crop output
        // asked for and written by crop().
        assertEquals(400, image(user(phone).get("USER_LOGO").getAsString()).getHeight());
        assertEquals("王师傅", text(R.id.tv_username));

        device.tap(R.id.tv_start_work); // check status "1": driver info first
        DriverInfoCompleteActivity complete = device.waitFor(DriverInfoCompleteActivity.class, 3000);
        device.tap(R.id.tv_regist);
        assertEquals("请上传驾驶证!", device.toast());
        // The toast count is taken before the uploads, so the wait below can count exactly three
        // more, one per licence.
        int toasts = ShadowToast.shownToastCount();
        device.tap(R.id.iv_driver_license);
        device.find(R.id.btn_photo).performClick();
        IntentForResult camera = asked(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is played by writing a 1200x1600 JPEG to the path the screen gave in
        // EXTRA_OUTPUT and replying with null data. A crop request follows, as for gallery
        // pictures.
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1200, 1600);
        reply(camera, null);
        crop();
        for (int licence : new int[] {R.id.iv_car_license, R.id.iv_company_license}) {
            device.tap(licence);
            device.find(R.id.btn_gallery).performClick();
            fromGallery("licence" + licence);
            crop();
        }
        device.waitFor("the three crops shown", 5000, () -> {
            for (int licence : new int[] {R.id.iv_driver_license, R.id.iv_car_license, R.id.iv_company_license}) {
                // A licence counts as shown once its ImageView holds a BitmapDrawable, taken as
                // the crop having been loaded into it.
                if (!(((ImageView) complete.findViewById(licence)).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
        // Each crop is uploaded over https (users/uploadlicense, Api.post; see AppTestRunner).
        device.waitFor("the three uploads", 20000, () -> ShadowToast.shownToastCount() == toasts + 3);
        assertEquals("上传图片成功", device.toast());
        JsonObject car = HomeTest.account(phone).getAsJsonObject("CAR");
        for (String licence : new String[] {"DRIVER_LICENSE", "REGISTRATION", "OPERATION"}) {
            // The backend must store each of the three licence pictures 1280 pixels high.
            assertEquals(licence, 1280, image(car.get(licence).getAsString()).getHeight());
        }
        // The validation toasts come in a fixed order: licences first, then the plate, then the
        // car info.
        device.tap(R.id.tv_regist);
        assertEquals("请输入你的车牌号码!", device.toast());
        ((EditText) device.find(R.id.et_carid)).setText("粤B54321");
        device.tap(R.id.tv_regist);
        assertEquals("请选择你的车辆信息!", device.toast());
        device.tap(R.id.et_carinfo);
        // Rows 1, 6 and 15 of the three wheels must give the model, length and load shown as
        // "箱式、9米、15吨" and stored as 箱式, 9 and 15.
        turn(R.id.id_province, 1);
        turn(R.id.id_city, 6);
        turn(R.id.id_district, 15);
        device.tap(R.id.tv_commit);
        assertEquals("箱式、9米、15吨", text(R.id.et_carinfo));
        device.tap(R.id.tv_regist);
        device.waitFor(DriverCircuitOfferActivity.class, 10000);
        // The success toast is checked in the history, because the route screen shows its own
        // toast afterwards, which is the latest one.
        assertTrue(ShadowToast.showedToast("资料完善成功"));
        assertEquals("no routes yet", "请点击右上角的添加按钮，来新建线路！", device.toast());
        car = HomeTest.account(phone).getAsJsonObject("CAR");
        assertEquals("箱式 9 15 粤B54321", String.join(" ", car.get("CAR_MODEL").getAsString(),
                car.get("CAR_LENGTH").getAsString(), car.get("CAR_LOAD").getAsString(), car.get("PLATE_NUMBER").getAsString()));
        device.back();
        device.waitFor(MainActivity.class, 3000);
        device.tap(R.id.tv_start_work); // check status "2": under review
        assertEquals("信息审核中,请耐心的等待", device.toast());
    }

    /** Drags a wheel of the front dialog up, as a finger does, until the given row is in the middle. */
    private void turn(int wheelId, int row) {
        WheelView wheel = device.find(wheelId);
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Starts at the wheel's bottom edge and moves the finger up 4 px every 20 ms until the
        // wheel reaches the row.
        while (wheel.getCurrentItem() < row) {
            y -= 4;
            t += 20;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger is held for 1000 ms before lifting, and the wheel gets 500 ms to settle. The
        // row reached while dragging must still be current afterwards.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        device.run(500);
        assertEquals(row, wheel.getCurrentItem());
    }

    @Test
    public void driverCardShowsProfileAndRoutes_licencePhotosBrowse_avatarFullSize_shareGoesToWeChat() throws Exception {
        personal();
        opens(R.id.choose_circuit, DriverCircuitOfferActivity.class); // the route prices the card shows
        device.tap(R.id.re_person);
        device.waitFor(DriverInfoActivity.class, 3000);
        assertEquals("张建国", text(R.id.tv_driver_name));
        assertEquals("4.6", text(R.id.tv_score));
        assertEquals("13人评论", text(R.id.tv_comment_number));
        assertEquals("21", text(R.id.tv_order_numbers));
        assertEquals("广东省广州市白云区", text(R.id.tv_driver_address));
        assertEquals("13800000000", text(R.id.tv_driver_mobile));
        ListView routes = device.find(R.id.list_content);
        // Building the first row through the adapter gives it as it would scroll in, without
        // relying on the ListView having laid it out.
        View first = routes.getAdapter().getView(routes.getHeaderViewsCount(), null, routes); // as it scrolls in
        assertEquals("广州市 长沙市 重货:¥280/吨 | 轻货:¥120/m³起 重货:¥5500/车 | 轻货:价格面议", String.join(" ",
                ((TextView) first.findViewById(R.id.tv_start)).getText(), ((TextView) first.findViewById(R.id.tv_stop)).getText(),
                ((TextView) first.findViewById(R.id.tv_minprice)).getText(), ((TextView) first.findViewById(R.id.tv_fullprice)).getText()));

        device.tap(R.id.rl_info);
        device.waitFor(DriverInfoShowActivity.class, 3000);
        GridView grid = device.find(R.id.gridView);
        String[] photos = {"seed-license-driver", "seed-license-operation", "seed-license-registration", "seed-car-1", "seed-car-2"};
        assertEquals(photos.length, grid.getAdapter().getCount());
        for (int i = 0; i < photos.length; i++) {
            // The grid's items must be the five seeded photos in this order, each as an image URL
            // with a width parameter.
            assertTrue((String) grid.getAdapter().getItem(i), ((String) grid.getAdapter().getItem(i))
                    .startsWith("/img/getimg?url=" + photos[i] + "&width="));
        }
        // Clicking the fourth photo must open the browser at page 3. The pager is then moved to
        // the last page, and every page it keeps must load both picture and thumbnail.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        device.waitFor(ImageBrowseActivity.class, 3000);
        ViewPager pager = device.find(R.id.vp_image);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(4); // swipe to the last photo
        device.waitFor("pictures and thumbnails", 10000, () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ViewGroup page = (ViewGroup) pager.getChildAt(i);
                if (((ImageView) page.findViewById(R.id.photo_view)).getDrawable() == null
                        || ((ImageView) page.findViewById(R.id.iv_thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(device.find(R.id.indicator).isShown());
        // A single tap on the picture closes the browser and returns to the photo grid.
        tapPicture(device.find(R.id.photo_view));
        device.waitFor(DriverInfoShowActivity.class, 3000);
        device.back();

        device.waitFor(DriverInfoActivity.class, 3000);
        device.tap(R.id.iv_driver_head);
        device.waitFor(ImageDetailActivity.class, 3000);
        // The thumbnail hides once the full-size avatar has loaded, so its disappearance is the
        // sign to check iv_photo.
        device.waitFor("full-size avatar", 10000, () -> !device.find(R.id.iv_thumbnail).isShown());
        assertTrue(((ImageView) device.find(R.id.iv_photo)).getDrawable() != null);
        tapPicture(device.find(R.id.iv_photo));
        device.waitFor(DriverInfoActivity.class, 3000);

        device.tapText("分享");
        device.tap(R.id.weixin_friend);
        // With the chat app not installed, the share button only shows this toast.
        assertEquals("未安装微信或者不是最新的微信版本，请更新微信后重试！", device.toast());
        PurseShareTest.installWeChat();
        device.tapText("分享");
        // Clicked directly this time, so the started share intent is still pending to read. Its
        // package and text, ending with the share link, are checked.
        device.find(R.id.weixin_friend).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://app.example/home/magazine"));
    }

    @Test
    public void aGuestOnTheDriverCardTapsTheAvatar_andIsAskedToSetOne() {
        // Opened with no login, from a driver record holding only STAR_COUNT. The card then has no
        // avatar, and tapping the head must ask for one.
        device.open(new Intent(app, DriverInfoActivity.class)
                .putExtra("DRIVERINFO", new com.google.gson.Gson().fromJson("{'STAR_COUNT':4.6}", com.garvito.www.bean.DriverCar.class)));
        device.tap(R.id.iv_driver_head);
        assertEquals("您还未设置头像,请先设置头像", device.toast());
    }
}
