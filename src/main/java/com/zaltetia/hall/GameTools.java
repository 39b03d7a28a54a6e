/*
 * Static helpers that link Android services with the Unity player. They read and write the system
 * clipboard through the main activity's clipboard service. They relay a launch intent's URI to a
 * named Unity object, keeping it in a static field until it is delivered. They copy a file into
 * the DCIM Camera folder and ask the media scanner to index it. They also turn an object's public
 * fields into a JSON string, using GetObjectTable and TryGetToString recursively, and each feature
 * logs under its own tag through LogWithType.
 */
package com.zaltetia.hall;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.zaltetia.systeminfo.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameTools
{
    public static String LogType_Pasteboard = "PasteBoard";
    //存储内容到系统剪贴板
    public static void SaveCLipboard(String value)
    {
        // "Text" is only the clip label; the new plain-text clip replaces whatever the system
        // clipboard held.
        ClipData clip = ClipData.newPlainText("Text", value);
        ClipBoard().setPrimaryClip(clip);
        LogWithType(LogType_Pasteboard, "Save pasteboard,value is:"+value);
    }

    //获取系统剪切板
    public static String GetClipboard()
    {
        // Starts empty, so a missing clip, a clip with no items, a non-text first item or empty
        // text all return "" rather than null.
        String value = "";
        ClipData clip = ClipBoard().getPrimaryClip();
        if(clip != null && clip.getItemCount() > 0)
        {
            // Only the first item of a multi-item clip is read.
            ClipData.Item item = clip.getItemAt(0);
            if (item != null)
            {
                CharSequence text = item.getText();
                if(text != null && text.length() > 0)
                {
                    value = text.toString();
                }
            }
        }
        LogWithType(LogType_Pasteboard, "Get pasteboard,value is:"+value);
        return value;
    }

    public static String LogType_AppLink = "AppLink";

    /**
     * Holds the URI string taken from the latest intent passed to TrySendRoomInfo; "" means there
     * is nothing to send.
     */
    private static String _saveRoomInfo = "";

    //缓存启动参数数据
    private static void GetScheme(Intent intent)
    {
        // A null data URI clears the cache, so a value never carries over from an earlier intent.
        Uri uri = intent.getData();
        if(uri != null)
        {
            _saveRoomInfo = uri.toString();
        }
        else
        {
            _saveRoomInfo = "";
        }
    }

    //发送房间信息给Unity
    public static void TrySendRoomInfo(Intent intent,String gameobject , String Method)
    {
        // The intent is re-read on every call; because the data is cleared after a successful
        // send, calling again with the same intent returns early here.
        GetScheme(intent);
        if(!IsNotNullOrEmpty(_saveRoomInfo))
        {
            LogWithType(LogType_AppLink, "SaveInfo is empty");
            return;
        }

        // Returns without touching the intent, so a later call with the same intent and filled-in
        // names can still deliver the URI.
        if (!(IsNotNullOrEmpty(gameobject)) || !(IsNotNullOrEmpty(Method)))
        {
            if(!(IsNotNullOrEmpty(gameobject))){LogWithType(LogType_AppLink, "gameobject is empty,wait!");}
            if(!(IsNotNullOrEmpty(Method))){LogWithType(LogType_AppLink, "Method is empty,wait!");}
            return;
        }
        // The message text is "RoomInfo," followed by the full URI string.
        UnityPlayer.UnitySendMessage(gameobject,Method,"RoomInfo,"+_saveRoomInfo);
        // Clearing both the intent data and the cache means each link is delivered at most once.
        intent.setData(null);
        _saveRoomInfo = "";
    }

    public static String LogType_FileState = "FileState";
    //刷新文件状态
    public static void RefreshFileState(Context inContext, String inPath)
    {
        if(FileIsExists(inPath))//判断文件是否存在
        {
            File srcImage = new File(inPath);
            // Built with a trailing separator, so destPath just appends the source name: a source
            // ending in "shot.png" becomes <external storage>/DCIM/Camera/shot.png, overwriting
            // any file of that name.
            String albumDir = Environment.getExternalStorageDirectory()+File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
            String destPath = albumDir+ srcImage.getName();
            if(copyFileToDir(inPath, albumDir, destPath))//把文件复制到相册目录下
            {
                // Checks that the copy really exists before asking for a scan.
                if(FileIsExists(destPath))
                {
                    File destImage = new File(destPath);
                    Uri localUri = Uri.fromFile(destImage);
                    // The scan-file broadcast with a file URI asks the media scanner to index the
                    // copy so gallery apps can list it.
                    Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                    inContext.sendBroadcast(localIntent);
                    LogWithType(LogType_FileState,"RefreshFileState Success");
                }
                else
                {
                    LogWithType(LogType_FileState,"destFile is not exist");
                }
            }
            else
            {
                LogWithType(LogType_FileState,"Copy file to path Failed");
            }
        }
        else
        {
            LogWithType(LogType_FileState,"RefreshFileState Falid,file is not exist,path is :"+inPath);
        }
    }

    /**
     * Creates destDir with mkdir, which makes only the last directory level, then copies srcFile
     * to destFile in 1 KB chunks. It returns true once the streams close. If either file cannot be
     * opened, for example because a parent directory is missing, or any read or write fails, the
     * exception is logged and false is returned.
     */
    public static boolean copyFileToDir(String srcFile, String destDir ,String destFile) {
        File fileDir = new File(destDir);
        if(!fileDir.exists())
            fileDir.mkdir();
        try {
            InputStream ins = new FileInputStream(srcFile);
            OutputStream outs = new FileOutputStream(destFile);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop ends on any count that is not
            // positive.
            while ((len = ins.read(buf)) > 0) {
                outs.write(buf, 0, len);
            }

            ins.close();
            outs.close();
            return true;
        } catch (Exception e) {
            LogWithType(LogType_FileState, "Copy file failed exception is :"+e);
            return false;
        }
    }

    private static ClipboardManager ClipBoard()
    {
        // Relies on MainActivity.Instance being set before any clipboard call; a null manager is
        // only logged and is still returned.
        ClipboardManager myClipboard = (ClipboardManager) MainActivity.Instance.getSystemService(Context.CLIPBOARD_SERVICE);
        if (myClipboard == null)
        {
            Log.i("AppClipboard", "Clipboard is null");
        }
        return myClipboard;
    }

    /**
     * True for any existing path, file or directory; a path that throws, such as null, counts as
     * missing.
     */
    public static boolean FileIsExists(String strFile)
    {
        try
        {
            File f = new File(strFile);
            if(!f.exists())
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    public static boolean IsNotNullOrEmpty(String inputData)
    {
        return inputData != null && !inputData.isEmpty();
    }

    public static void LogWithType(String type , String message)
    {
        Log.d(type,message);
    }

    public static String LogType_SystemInfo = "SystemInfo";
    /**
     * Builds a SystemInfo from the context and serialises its public fields; fields holding null
     * come out as JSON null.
     */
    public static String GetSystemInfo(Context inContext)
    {
        SystemInfo info = new SystemInfo(inContext);
        String json = new JSONObject(GetObjectTable(info)).toString();
        LogWithType(LogType_SystemInfo, "success get Info,info is:"+json);
        return json;
    }

    /**
     * Only logs what kind of generic type it was given, looking at just the first type argument of
     * a parameterized type; the returned string stays empty.
     */
    public static String JudgeType(Type GenericType)
    {
        String type = "";
        if(GenericType instanceof ParameterizedType)
        {
            LogWithType(LogType_SystemInfo, "参数化类型");
            ParameterizedType ParamInfo = (ParameterizedType)GenericType;
            Type[] Param = ParamInfo.getActualTypeArguments();
            LogWithType(LogType_SystemInfo, "参数数量是：" + Param.length);
            // A ParameterizedType always has at least one actual type argument, so index 0 exists.
            Type judgeType = Param[0];
            if (judgeType instanceof WildcardType)
            {
                LogWithType(LogType_SystemInfo, "参数是接口");
            }
            if (judgeType instanceof GenericArrayType)
            {
                LogWithType(LogType_SystemInfo, "参数是数组");
            }
            if (judgeType instanceof TypeVariable)
            {
                LogWithType(LogType_SystemInfo, "参数是泛型变量");
            }
            if(judgeType instanceof Class<?>)
            {
                LogWithType(LogType_SystemInfo, "参数是这是一个类");
            }
        }
        if(GenericType instanceof Class)
        {
            LogWithType(LogType_SystemInfo, "这是一个类");
        }
        return type;
    }

    /**
     * getFields returns public fields only, inherited ones included. Each value is passed through
     * TryGetToString. Any exception, such as a null inObject or a failed field read, stops the
     * loop, and the table filled so far is returned.
     */
    public static Hashtable<String, Object> GetObjectTable(Object inObject)
    {
        Hashtable<String, Object> resultDict = new Hashtable<String, Object>();
        try
        {
            Field[] fields = inObject.getClass().getFields();
            LogWithType(LogType_SystemInfo, "public Field count is:"+fields.length);
            for(Field field : fields)
            {
                String name = field.getName();
                LogWithType(LogType_SystemInfo, "name is:"+name);
                Object obj = field.get(inObject);
                Object str = TryGetToString(obj);
                LogWithType(LogType_SystemInfo, "str is:"+str);
                Type GenericType = field.getGenericType();
                LogWithType(LogType_SystemInfo, "getGenericType is:"+GenericType);
                // Hashtable rejects null values, so JSONObject.NULL is stored instead; it
                // serialises as JSON null.
                resultDict.put(name, str == null ? JSONObject.NULL : str);
            }
        }
        catch (Exception e)
        {
            LogWithType(LogType_SystemInfo, e.getMessage());
        }
        return resultDict;
    }

    /**
     * Converts a value into something JSONObject can hold. Null stays null, and JSON arrays and
     * objects pass through. Collections become lists with each element converted recursively,
     * arrays become JSONArray and maps become JSONObject. Boxed primitives and strings are
     * returned as they are, and any other object becomes a nested field table. An exception during
     * conversion yields null.
     */
    public static Object TryGetToString(Object variableObj)
    {
        LogWithType(LogType_SystemInfo, "转换对象的类型是:"+variableObj);
        if(variableObj == null)
        {
            return null;
        }
        else if(variableObj instanceof JSONArray ||  variableObj instanceof JSONObject)//判断是否是JSON数组或对象
        {
            return variableObj;
        }
        else if(variableObj.equals(null))
        {
            return variableObj;
        }
        else
        {
            try
            {
                if (variableObj instanceof Collection)
                {//是集合
                    LogWithType(LogType_SystemInfo, "参数是Collection");
                    Collection collec = (Collection)variableObj;
                    Iterator it = collec.iterator();
                    ArrayList<Object> list = new ArrayList<Object>();
                    while (it.hasNext())
                    {
                        list.add(TryGetToString(it.next()));
                    }
                    return list;
                }
                else if(variableObj.getClass().isArray())
                {//是数组
                    LogWithType(LogType_SystemInfo, "参数是Array");
                    return new JSONArray(variableObj);
                }
                else if (variableObj instanceof Map)
                {//是map
                    LogWithType(LogType_SystemInfo, "参数是Map");
                    return new JSONObject((Map<String, Object>)variableObj);
                }
                else if(variableObj instanceof Boolean || variableObj instanceof Byte || variableObj instanceof Character
                        || variableObj instanceof Double || variableObj instanceof Float || variableObj instanceof Integer
                        || variableObj instanceof Long || variableObj instanceof Short || variableObj instanceof String)
                {//普通类型直接扔出去
                    return variableObj;
                }
                else if(variableObj instanceof Class<?>)
                {//是class类
                    LogWithType(LogType_SystemInfo, "参数是这是一个类");
                    // A Class value is expanded like any other object, by recursing into
                    // GetObjectTable.
                    return GetObjectTable(variableObj);
                }
                else
                {
                    LogWithType(LogType_SystemInfo, "这是啥，不知道");
                    return GetObjectTable(variableObj);
                }
            }
            catch (Exception e)
            {
                LogWithType(LogType_SystemInfo, "报错了么？");
                return null;
            }

        }
    }
}
