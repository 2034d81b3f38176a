/*
 * Removes a shop once deletion is confirmed. It drops the entry from the shared shops list, then
 * moves every slot-indexed store down one place so that slot i keeps following the shop that now
 * sits there: MainService flags and clients, the application's httpClients and the cookies_N
 * preferences. It then refreshes the adapter.
 */
package app.shopkeeper.support;

import com.ixrodex.shopkeeper.MainService;
import com.ixrodex.shopkeeper.shopkeeper;


public class DeleteConfirmListener implements d.a.a.a.b_2 {

	public final DeleteClickListener outer;
	public DeleteConfirmListener(DeleteClickListener deleteClickListener) {
		this.outer = deleteClickListener;
	}

	@Override
	public void b(d.a.a.a dialog) {
		MallListAdapter.shops.remove(outer.position);

		try{
			// Nothing shifts when the removed slot is the last index of siteErrorFlags. For
			// example, with length 4 and position 1, slots 2 and 3 are copied into 1 and 2, and
			// slot 3 keeps its old value.
			if(outer.position != MainService.siteErrorFlags.length - 1){
				shopkeeper shopkeeper = (shopkeeper) outer.adapter.mallActivity.getApplicationContext();
				// shift the per-slot state after the removed slot down by one
				for(int i = outer.position + 1; i< MainService.siteErrorFlags.length; i++){
					MainService.siteErrorFlags[i-1] = MainService.siteErrorFlags[i];

					MainService.loginErrorFlags[i-1] = MainService.loginErrorFlags[i];
					MainService.pendingFlags[i-1] = MainService.pendingFlags[i];

					MainService.clients[i-1] = MainService.clients[i];
					shopkeeper.httpClients[i-1] = shopkeeper.httpClients[i];
					String cookie = AppUtils.getPrefString(outer.adapter.mallActivity.getApplicationContext(), 20000, "cookies_"+(i));
					AppUtils.putPrefString(outer.adapter.mallActivity.getApplicationContext(), 20000, "cookies_"+(i - 1), cookie);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		outer.adapter.notifyDataSetChanged();
	}

	@Override
	public void a(d.a.a.a dialog) {

	}
}
