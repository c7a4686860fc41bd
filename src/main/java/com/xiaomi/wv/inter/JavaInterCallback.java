/*
 * Callbacks an implementer supplies to handle download, share, exit and click-count requests.
 */
package com.xiaomi.wv.inter;

public interface JavaInterCallback {
     void download(String url, String name, String packageName, int id, String iconUrl, int source, int category);
     void share(String imageUrl, String textUrl) ;
     void exit() ;
     void updateClickState(int type,int subId,int count) ;
}
