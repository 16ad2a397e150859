/*
 * Picks the scanning backend: the exact string "morena" yields a MorenaTaramaMgr and any other
 * value a MsscTaramaMgr, while a null api throws NullPointerException.
 */
package tr.com.zalbevo.edys.tarama.manager;

public class TaramaManagerFactory {
	
	public static TaramaMgr getTaramaMgr(String api) {
		
		if(api.equals("morena")) {
			return new MorenaTaramaMgr();
		} else { //MsscTaramaMgr
			return new MsscTaramaMgr();
		}
	}
}
