/*
 * Finds a chat user by username and fills an avatar ImageView and/or a nickname TextView with that
 * user's data. The lookup checks the in-memory contact list first, then the local database through
 * UserDao. If both miss, the server is asked asynchronously, and a user it finds is saved to the
 * database before the views are filled. Every public setter funnels into the six-argument
 * setUserNickAndHeader, and a null view is skipped. On a server error the raw username and the
 * default header drawable are shown instead.
 */
package com.garvito.www.hx.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.MyApp;
import com.garvito.www.R;
import com.garvito.www.api.Api;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;

/**
 * 全局方法 
 *
 */
public class UserUtils {
    
    /**
     * 根据username获取相应user，先查内存中的联系人列表，再查本地数据库
     * @param username
     * @return
     */
    public static User getUserInfo(Context context,String username){
        // A hit in the in-memory contact list avoids the database read.
        User user = MyApp.getContactList().get(username);
        if(user == null){
            // Reached only on a memory miss; this can still return null, which sends the caller to
            // the server.
            user = new UserDao(context).getContact(username);
        }
        return user;
    }
    
    /**
     * 设置用户头像
     * @param context
     * @param username
     * @param imageView
     */
    public static void setUserAvatar(Context context, String username, ImageView imageView){
        // needCompanyNick false and colour 0 have no effect here, because no TextView is passed.
        setUserNickAndHeader(context, username, imageView, null, false,0);

    }
    
    /**
     * 设置用户昵称
     * @param username
     * @param textView
     */
    public static void setUserNick(final Context context,String username,TextView textView){
        // Defaults to the company-styled nick, coloured with the fixed orange.
        setUserNickAndHeader(context, username, null, textView,true,Color.parseColor("#ed5f22"));
    }


    public static void setUserNick(final Context context,String username,TextView textView,boolean needCompanyNick,int companyTextColor){
        setUserNickAndHeader(context, username, null, textView,needCompanyNick,companyTextColor);
    }
    
    /**
     * 设置用户头像和昵称
     * @param context
     * @param username
     * @param imageView
     * @param textView
     */
    public static void setUserNickAndHeader(final Context context,String username, final ImageView imageView, final TextView textView){
        setUserNickAndHeader(context,username,imageView,textView,true,Color.parseColor("#ed5f22"));

    }

    /**
     * The parameters are final because the anonymous callback reads them after this method has
     * returned.
     */
    public static void setUserNickAndHeader(final Context context, final String username, final ImageView imageView, final TextView textView, final boolean needCompanyNick, final int companyTextColor){
        User user = getUserInfo(context,username);
        
        if(user != null){
            //设置头像
            setUserInfo(user,imageView,textView,needCompanyNick,companyTextColor);
        } else {
            // 本地没有该用户，从服务器获取并保存
            Api.getInstance().getUserByEmUID(username, new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {
                @Override
                public void onCallBack(JsonUtils.Result<User> result) {
                    // On OK the fetched user is saved to the database, so the next lookup finds it
                    // locally and skips the network.
                    if(result.errorCode== JsonUtils.Result.OK){
                        User user=result.getData();
                        UserDao dao=new UserDao(context);
                        dao.saveContact(user);
                        setUserInfo(user,imageView,textView,needCompanyNick,companyTextColor);
                    }else{
                        // Any code other than OK falls back to the username and the default
                        // header.
                        setErrorUI(username,imageView,textView);
                    }
                }
            });

        }

        
    }

    private static void setErrorUI(String username,ImageView imageView,TextView textView){
        if(textView != null){
            textView.setText(username);
        }

        if(imageView != null){
            imageView.setImageResource(R.drawable.icon_contact_default_header);
        }
    }

    /**
     * The avatar loads through UILUtils with the default header as placeholder. For the text, a
     * null, empty or literal "null" nick falls back to the user code.
     */
    private static void setUserInfo(User user,ImageView imageView,TextView textView,boolean needCompanyNick,int companyTextColor){
        if(imageView != null) {
            UILUtils.loadImg(user.getAvatar(), imageView, R.drawable.icon_contact_default_header);
        }

        if(textView != null){
            if(needCompanyNick){
                SpannableStringBuilder ssb=user.getChatNick(companyTextColor);
                // Rejects a null nick or one whose text is "null" or empty, so the user code is
                // shown instead.
                if(ssb!=null&&!ssb.equals(new SpannableStringBuilder("null"))&&!ssb.equals(new SpannableStringBuilder("")))
                    textView.setText(ssb);
                else
                    textView.setText(user.getUserCode());
                // Returning here stops the plain-nick branch below from overwriting the spanned
                // text.
                return;
            }

            String nick=user.getNick();
            if(nick !=null&&!nick.equals("null")&&!nick.equals(""))
                textView.setText(nick);
            else
                textView.setText(user.getUserCode());
        }
    }
}
