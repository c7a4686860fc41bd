package com.xiaomi.wv.inter;

public interface JavaInterCallback {
     void download(String src, int srcType,String caption,int subId,String fileName,int appId,int appCatgory);
     void share(String imageUrl, String textUrl) ;
     void exit() ;
     void updateClickState(int type,int subId,int count) ;
}
