/*
 * Connects a dialog showing a menu to that menu's model and its list presenter. A click runs the
 * matching adapter item on the menu, dismissing the dialog asks the presenter to close the menu,
 * and a close of this menu or of all menus dismisses the dialog. Menu and Back keys are tracked
 * from press to release, so only a full press closes the menu, while other keys run as menu
 * shortcuts.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

public final class MenuDialogController
implements DialogInterface.OnKeyListener, 
						   DialogInterface.OnClickListener, 
				  		   DialogInterface.OnDismissListener,
						   MenuCallback 
{
	public MenuModel menu;
	public AppDialog dialog;
	public MenuListPresenter presenter;
	
	@Override
	public final void onCloseMenu(MenuModel menu, boolean allMenusAreClosing) {
		// Closes of other menus are ignored unless every menu is closing.
		if (allMenusAreClosing || menu == this.menu) {
			AppDialog dialog = this.dialog;
			
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
	
	@Override
	public final boolean onSubMenuSelected(MenuModel menu) {
		return false;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final MenuModel menu = this.menu;
		final MenuListPresenter presenter = this.presenter;
		// The adapter is created lazily on first use
		MenuItemAdapter adapter = presenter.adapter;
		if (adapter == null) {
			adapter = new MenuItemAdapter(presenter);
			presenter.adapter = adapter;
		}
		// The clicked position indexes the adapter, and the menu then performs that item.
		menu.performItemAction(adapter.getItem(which), null, 0);
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.presenter.closeMenu(this.menu, true);
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		final MenuModel menu = this.menu;
		
		if ((keyCode != KeyEvent.KEYCODE_MENU) && (keyCode != KeyEvent.KEYCODE_BACK)) {
			return menu.performShortcut(keyCode, event, 0);
		} else {
			if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
				if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
					Window win = this.dialog.getWindow();
					
					if (win != null) {
						View dr = win.getDecorView();
						
						if (dr != null) {
							KeyEvent.DispatcherState ds = dr.getKeyDispatcherState();
							
							if (ds != null) {
								// Only the release of a press tracked here closes the menu and
								// dismisses the dialog; any other release falls through to the
								// shortcut lookup.
								if (ds.isTracking(event)) {
									menu.close(true);
									dialog.dismiss();
									return true;
								}
							}
						}
					}
				}
				
				return menu.performShortcut(keyCode, event, 0);
			} else {
				// On the first press with no repeat, tracking starts on the window's dispatcher
				// state and the key is consumed, so the later release can be matched.
				Window win = this.dialog.getWindow();
				
				if (win != null) {
					View dr = win.getDecorView();
					
					if (dr != null) {
						KeyEvent.DispatcherState ds = dr.getKeyDispatcherState();
						
						if (ds != null) {
							ds.startTracking(event, this);
							return true;
						}
					}
				}
				
				return menu.performShortcut(keyCode, event, 0);
			}
		}
	}
}
