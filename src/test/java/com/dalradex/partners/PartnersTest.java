/*
 * Drives the customer, supplier, category and worker screens through Robolectric as a user would,
 * each test logged in as its own account, then calls LoggedIn.sync and checks the GlobalVar lists
 * it reloads. A screen started for a result is built from the intent its host issued (opened), and
 * that request is kept in the pending field so done can hand the finished screen's result back to
 * the host; each opened must therefore come before its matching done. The list, rowMenu, cell and
 * click helpers reach rows through the adapter, and LoggedIn.waitFor covers every save, delete or
 * load that finishes after the click.
 */
package com.dalradex.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.dalradex.LoggedIn;
import com.dalradex.base.AUCustomerActivity;
import com.dalradex.base.AUSupplierActivity;
import com.dalradex.base.AUWorkerActivity;
import com.dalradex.base.CustTypeActivity;
import com.dalradex.base.CustomerManage;
import com.dalradex.base.PowerActivity;
import com.dalradex.base.SuppTypeActivity;
import com.dalradex.base.SupplierManage;
import com.dalradex.base.WorkersManage;
import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.cnetinventory.LogoActivity;
import com.dalradex.inventory.R;
import com.dalradex.start.MainScreenTest;
import com.dalradex.start.StartTest;
import com.dalradex.structs.CustomerItem;
import com.dalradex.structs.SupplierItem;
import com.dalradex.structs.WorkerItem;
import com.dalradex.utils.Power;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import standin.Store;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    /**
     * The start request taken by the latest opened call; done passes its intent back to the host,
     * so a second opened before that done would replace it.
     */
    private IntentForResult pending;

    /**
     * GlobalVar fields are static and outlive a test, so whatever login a test ends with, the next
     * one starts with administrator rights and a default Power.
     */
    @After
    public void restore() {
        GlobalVar._login_administrator = true;
        GlobalVar._power = new Power();
    }

    @Test
    public void customersAreAddedEditedShownAndDeleted() throws Exception {
        LoggedIn.as("13900050001", "pw");
        CustomerManage manage = start(CustomerManage.class, null);
        shadowOf(manage).clickMenuItem(R.id.addtion_item);
        AUCustomerActivity au = opened(manage, AUCustomerActivity.class);
        // Saving with no name is refused by a toast and the form stays open, so pending still
        // holds its request for the done below.
        shadowOf(au).clickMenuItem(R.id.done_item);
        assertEquals("客户名称无效", ShadowToast.getTextOfLatestToast());
        text(au, R.id.edit_gname, "东方商行");
        text(au, R.id.edit_glinkman, "王五");
        // The opening debt, read back after sync as the customer's debt.
        text(au, R.id.edit_gbegindebt, "120.5");
        done(manage, au, R.id.done_item);
        shadowOf(manage).clickMenuItem(R.id.addtion_item);
        au = opened(manage, AUCustomerActivity.class);
        text(au, R.id.edit_gname, "南山超市");
        done(manage, au, R.id.done_item);
        ListFragment list = list(manage);
        // Two rows, the first customer added at row 0, which the row indexes below rely on.
        assertEquals(2, list.getListAdapter().getCount());

        // Row menu item 0 opens the edit form filled from that row.
        rowMenu(list, 0, 0);
        AUCustomerActivity edit = opened(manage, AUCustomerActivity.class);
        assertEquals("东方商行", ((EditText) edit.findViewById(R.id.edit_gname)).getText().toString());
        text(edit, R.id.edit_glinkman, "赵六");
        done(manage, edit, R.id.done_item);
        // The row shows the new contact once the edit form's result has reached the list screen.
        assertEquals("赵六", cell(list, 0, R.id.tv_content3));
        // Row menu item 2 shows the customer's details as an alert dialog message.
        rowMenu(list, 0, 2);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("联系人：赵六"));
        // The bill is written straight into the account's store under customer number c0001, which
        // the test takes to be the first customer's number.
        Store.update(LoggedIn.server().store.account("13900050001"),
                "insert into SaleBills (number, customernumber, state) values ('XS000009', 'c0001', -1)");
        rowMenu(list, 0, 1); // named by a bill, even a voided one: refused
        // The refusal toast comes after the confirm click returns, so it is awaited rather than
        // asserted at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> "此数据有引用，不能删除!".equals(ShadowToast.getTextOfLatestToast()));
        // The second customer has no bill, so its delete goes through and the list drops to one
        // row.
        rowMenu(list, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> list.getListAdapter().getCount() == 1);

        // Reloads the global lists from the server, so the checks below see what was stored, not
        // what the screen showed.
        LoggedIn.sync();
        assertEquals(1, GlobalVar._customerItems.size());
        CustomerItem c = GlobalVar._customerItems.get(0);
        assertEquals("东方商行|赵六", c.name + "|" + c.linkman);
        assertEquals(120.5f, c.debt, 0.001f);
    }

    @Test
    public void customerCategoriesAreAddedRenamedAndDeletedUnlessInUse() throws Exception {
        LoggedIn.as("13900050002", "pw");
        // Leaves one category with one customer filed under it.
        categories(CustTypeActivity.class, AUCustomerActivity.class, "此分类有引用，请先删除其下的所有客户!");
        assertEquals(1, GlobalVar._ctypesItems.size());
        String type = GlobalVar._ctypesItems.get(0).number;
        assertEquals(type, GlobalVar._customerItems.get(0).ctnumber);

        CustomerManage manage = start(CustomerManage.class, null);
        RadioGroup radios = (RadioGroup) manage.findViewById(R.id.rg_projects);
        // Child 2 of the group carries the only category left.
        assertEquals("零售", ((TextView) radios.getChildAt(2)).getText().toString());
        // RadioGroup.check takes a view id, so this relies on the buttons' ids equalling their
        // positions.
        radios.check(2);
        assertEquals("老主顾", cell(list(manage), 0, R.id.tv_content2));
        radios.check(1);
        // Button 1 shows no rows: the only customer is filed under the category at button 2.
        assertEquals(0, list(manage).getListAdapter().getCount());
    }

    @Test
    public void suppliersAreAddedInTheirCategoryAndDeleted() throws Exception {
        LoggedIn.as("13900050003", "pw");
        SuppTypeActivity types = start(SuppTypeActivity.class, null);
        shadowOf(types).clickMenuItem(R.id.addtion_item);
        nameDialog("原料");
        // The new category is saved asynchronously, so the row count is awaited.
        LoggedIn.waitFor(() -> types.getListAdapter().getCount() == 1);

        SupplierManage manage = start(SupplierManage.class, null);
        ((RadioGroup) manage.findViewById(R.id.rg_projects)).check(2);
        // Waits for the list to reload under the chosen category before the add form is opened.
        list(manage);
        shadowOf(manage).clickMenuItem(R.id.addtion_item);
        AUSupplierActivity au = opened(manage, AUSupplierActivity.class);
        // The add form's type spinner starts on the category chosen on the list screen.
        assertEquals(1, ((Spinner) au.findViewById(R.id.sp_gtype)).getSelectedItemPosition());
        text(au, R.id.edit_gname, "青山纸业");
        text(au, R.id.edit_gbegindebt, "-5");
        shadowOf(au).clickMenuItem(R.id.done_item);
        // A negative opening debt is refused before anything is saved.
        assertEquals("期初欠款无效", ShadowToast.getTextOfLatestToast());
        text(au, R.id.edit_gbegindebt, "30");
        done(manage, au, R.id.done_item);
        assertEquals("青山纸业", cell(list(manage), 0, R.id.tv_content2));

        ((RadioGroup) manage.findViewById(R.id.rg_projects)).check(0);
        // The fragment is fetched again after the radio change instead of reusing the old one.
        list(manage);
        shadowOf(manage).clickMenuItem(R.id.addtion_item);
        au = opened(manage, AUSupplierActivity.class);
        text(au, R.id.edit_gname, "河口五金");
        done(manage, au, R.id.done_item);
        ListFragment list = list(manage);
        // Button 0 lists both suppliers, the one filed under the category included, so row 1 is
        // the one just added.
        assertEquals(2, list.getListAdapter().getCount());
        rowMenu(list, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> list.getListAdapter().getCount() == 1);

        LoggedIn.sync();
        assertEquals(1, GlobalVar._supplierItems.size());
        SupplierItem s = GlobalVar._supplierItems.get(0);
        // The remaining supplier keeps the category number the spinner preselected.
        assertEquals("青山纸业|" + GlobalVar._stypesItems.get(0).number, s.name + "|" + s.stnumber);
        assertEquals(30f, s.debt, 0.001f);
    }

    @Test
    public void supplierCategoriesAreAddedRenamedAndDeletedUnlessInUse() throws Exception {
        LoggedIn.as("13900050004", "pw");
        categories(SuppTypeActivity.class, AUSupplierActivity.class, "此分类有引用，请先删除其下的所有供应商!");
        assertEquals(1, GlobalVar._stypesItems.size());
        // The one supplier left is filed under the one category left.
        assertEquals(GlobalVar._stypesItems.get(0).number, GlobalVar._supplierItems.get(0).stnumber);
    }

    @Test
    public void workersAreListedAddedAndEdited() throws Exception {
        LoggedIn.as("13900050005", "pw");
        WorkersManage manage = start(WorkersManage.class, null);
        // The phone entered is one digit short, so the first save is refused by a toast.
        AUWorkerActivity au = addWorker(manage, "1390005005", "小王");
        shadowOf(au).clickMenuItem(R.id.done_item);
        assertEquals("手机号码不对", ShadowToast.getTextOfLatestToast());
        text(au, R.id.edit_personnelphone, "13900050051");
        done(manage, au, R.id.done_item);
        // A second valid worker is added and saved in one step.
        done(manage, addWorker(manage, "13900050052", "小李"), R.id.done_item);
        AUWorkerActivity owner = addWorker(manage, "13900050005", "老板"); // the account's own phone: refused
        shadowOf(owner).clickMenuItem(R.id.done_item);
        // This refusal comes back from the server, so the toast is awaited, and the form must stay
        // open.
        LoggedIn.waitFor(() -> "数据保存失败?".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(owner.isFinishing());
        ListFragment list = list(manage);
        // Three rows: the account's own worker plus the two added.
        assertEquals(3, list.getListAdapter().getCount());

        click(list.getListView(), 0); // the owner, the account's first worker, keeps his phone on an edit
        AUWorkerActivity edit = opened(manage, AUWorkerActivity.class);
        // The edit form still shows the owner's phone.
        assertEquals("13900050005", ((EditText) edit.findViewById(R.id.edit_personnelphone)).getText().toString());
        text(edit, R.id.edit_personnelname, "王老板");
        done(manage, edit, R.id.done_item);
        assertEquals("王老板", cell(list, 0, R.id.tv_content1));

        LoggedIn.sync();
        List<String> workers = new ArrayList<String>();
        for (WorkerItem w : GlobalVar._workerlist) {
            workers.add(w.name + " " + w.phone);
        }
        // After sync the owner comes first, then the workers in the order they were added.
        assertEquals("[王老板 13900050005, 小王 13900050051, 小李 13900050052]", workers.toString());
    }

    @Test
    public void permissionsChosenForAWorkerComeBackWithIt() throws Exception {
        LoggedIn.as("13900050006", "pw");
        AUWorkerActivity au = start(AUWorkerActivity.class, null);
        text(au, R.id.edit_personnelphone, "13900050061");
        text(au, R.id.edit_personnelname, "收银员");
        // The password holds + and &, which have meaning in URL-encoded text; the check after sync
        // shows it comes back unchanged.
        text(au, R.id.edit_personnelpassword, "w+1&1");
        ((CheckBox) au.findViewById(R.id.cb_isoperator)).setChecked(true);
        View setPower = au.findViewById(R.id.bt_setpower);
        // Ticking the operator box leaves the permissions button visible.
        assertEquals(View.VISIBLE, setPower.getVisibility());
        setPower.performClick();
        // Here the worker form is the host, so pending now holds the permissions request.
        PowerActivity power = opened(au, PowerActivity.class);
        // Payment is ticked by default on a new operator.
        assertTrue(((CheckBox) power.findViewById(R.id.cb_p_payment)).isChecked());
        ((CheckBox) power.findViewById(R.id.cb_p_worker)).setChecked(false);
        // Returns the chosen permissions to the worker form, which saves them with the worker.
        done(au, power, R.id.save_item);
        shadowOf(au).clickMenuItem(R.id.done_item);
        LoggedIn.waitFor(au::isFinishing);

        LoggedIn.sync();
        // Entry 1, since the account's owner is entry 0.
        WorkerItem w = GlobalVar._workerlist.get(1);
        assertEquals("13900050061 w+1&1 1", w.phone + " " + w.password + " " + w.isoperator);
        // putPower turns the stored value back into flags: the defaults stay on, only the worker
        // flag was cleared.
        Power p = new Power().putPower(w.power);
        assertTrue(p.payment && p.goods && p.poswork);
        assertFalse(p.worker);

        LogoActivity logo = StartTest.connected(); // he logs in with that password and sees what he may open
        StartTest.assertExpired(logo, StartTest.logIn(logo, "13900050061", "w+1&1"));
        List<TextView> base = MainScreenTest.category(MainScreenTest.main(), 0);
        assertTrue(base.get(0).isEnabled()); // 商品管理
        assertFalse(base.get(6).isEnabled()); // 员工管理
    }

    /** Adds two categories (an empty name is refused), renames one, files an entry under the other, then deletes both. */
    private void categories(Class<? extends Activity> screen, Class<? extends Activity> form, String quote) {
        Activity types = start(screen, null);
        // Both category screens are ListActivity subclasses, which this cast relies on.
        ListView listView = ((android.app.ListActivity) types).getListView();
        // The empty name is offered first; only two rows appear, so it is refused.
        for (String name : new String[] {"", "批发", "零售"}) {
            shadowOf(types).clickMenuItem(R.id.addtion_item);
            nameDialog(name);
        }
        LoggedIn.waitFor(() -> listView.getAdapter().getCount() == 2);
        click(listView, 0);
        // A row tap opens a menu whose item 0 renames and item 1 deletes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        nameDialog("重点");
        // Adapter items are plain name strings; row 0, the first name added, now has the new name.
        LoggedIn.waitFor(() -> "重点".equals(listView.getAdapter().getItem(0)));
        // A second instance of the screen takes the filter, so the first list keeps all rows for
        // the indexes used below.
        ListView filtered = ((android.app.ListActivity) start(screen, null)).getListView();
        ((Filterable) filtered.getAdapter()).getFilter().filter("零");  // typed into the list: only 零售 is left
        LoggedIn.waitFor(() -> filtered.getAdapter().getCount() == 1);
        click(filtered, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The rename dialog opens filled with the filtered row's name, and is then cancelled so
        // nothing changes.
        assertEquals("零售", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // The form is started in add mode for entry 1 of the global type list, the category the
        // test later finds refused deletion.
        Intent add = new Intent().putExtra("addorupdate", true).putExtra("typenumber",
                screen == CustTypeActivity.class ? GlobalVar._ctypesItems.get(1).number : GlobalVar._stypesItems.get(1).number);
        Activity au = start(form, add);
        text(au, R.id.edit_gname, "老主顾");
        shadowOf(au).clickMenuItem(R.id.done_item);
        // The save is awaited so the category is in use before the deletes.
        LoggedIn.waitFor(au::isFinishing);
        // Row 1 goes first: the category in use is refused with the given toast and the other row
        // is deleted, whereas deleting row 0 first would shift row 1 to row 0.
        for (int row : new int[] {1, 0}) {
            click(listView, row);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Both deletes finish asynchronously, so the wait needs the toast and the count together.
        LoggedIn.waitFor(() -> quote.equals(ShadowToast.getTextOfLatestToast()) && listView.getAdapter().getCount() == 1);
        assertEquals("零售", listView.getAdapter().getItem(0));
        // Syncs so the caller can check the global lists.
        LoggedIn.sync();
    }

    private AUWorkerActivity addWorker(WorkersManage manage, String phone, String name) {
        // Opens the add form and fills phone and name without saving, so the caller can save or
        // check a refusal.
        shadowOf(manage).clickMenuItem(R.id.addtion_item);
        AUWorkerActivity au = opened(manage, AUWorkerActivity.class);
        text(au, R.id.edit_personnelphone, phone);
        text(au, R.id.edit_personnelname, name);
        return au;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent extras) {
        // An explicit intent to the screen, with any given extras copied onto it; setup runs the
        // lifecycle through resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the host started for a result. */
    private <T extends Activity> T opened(Activity host, Class<T> screen) {
        // Taking the request removes it from the host's queue, so each request can be opened only
        // once.
        pending = shadowOf(host).getNextStartedActivityForResult();
        return Robolectric.buildActivity(screen, pending.intent).setup().get();
    }

    /** Presses the menu item, waits for the screen to close and hands its result back to the host. */
    private void done(Activity host, Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        LoggedIn.waitFor(screen::isFinishing);
        // receiveResult matches the request's intent, so pending.intent is passed with the code
        // and data the screen set before finishing.
        shadowOf(host).receiveResult(pending.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The list fragment shown now, once its rows are loaded. */
    private static ListFragment list(FragmentActivity screen) {
        // A one-element array, since the lambda cannot assign a local variable.
        ListFragment[] shown = new ListFragment[1];
        LoggedIn.waitFor(() -> {
            // Looked up again on each poll; the wait ends only once the fragment exists and its
            // adapter is set.
            shown[0] = (ListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.contentfragment);
            return shown[0] != null && shown[0].getListAdapter() != null;
        });
        return shown[0];
    }

    private static void rowMenu(ListFragment list, int row, int item) {
        click(list.getListView(), row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void click(ListView list, int row) {
        // The row view is made from the adapter, not taken from the list, and the row index
        // doubles as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String cell(ListFragment list, int row, int id) {
        ListAdapter adapter = list.getListAdapter();
        // A freshly made row view, so it shows the adapter's current data.
        return ((TextView) adapter.getView(row, null, list.getListView()).findViewById(id)).getText().toString();
    }

    private static void nameDialog(String name) {
        // Expects the latest dialog's custom view to be the single name field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void text(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }
}
