/*
 * Reads and writes text files in the app's private storage through Context.openFileInput and
 * Context.openFileOutput.
 */
package com.icbc.paysdk.storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage {


    /**
     *读取内部文件
     */
    public String readFile(Context context,String fileName)throws IOException{
        // Reads in 1024-byte chunks until read returns -1, then decodes the bytes with the
        // platform default charset. A missing file makes openFileInput throw
        // FileNotFoundException.
        String filecontent = "";
        ByteArrayOutputStream  arrayOutputStream=new ByteArrayOutputStream();
        FileInputStream in = context.openFileInput(fileName);
        byte[] buffer = new byte[1024];
        int len = 0;
        while((len = in.read(buffer))!=-1){
            arrayOutputStream.write(buffer, 0, len);
        }
        filecontent = arrayOutputStream.toString();
        in.close();
        arrayOutputStream.close();
        return filecontent;
    }

    /**
     * mode   有以下方式：
     * 　Context.MODE_PRIVATE：为默认操作模式，代表该文件是私有数据，只能被应用本身访问，在该模式下，写入的内容会覆盖原文件的内容
     *  Context.MODE_APPEND：模式会检查文件是否存在，存在就往文件追加内容，否则就创建新文件
     *  Context.MODE_WORLD_READABLE和Context.MODE_WORLD_WRITEABLE用来控制其他应用是否有权限读写该文件,MODE_WORLD_READABLE：表示当前文件可以被其他应用读取,MODE_WORLD_WRITEABLE：表示当前文件可以被其他应用写入
     *  如果希望文件被其他应用读和写,可以传入:
     *  openFileOutput("a.bin",Context.MODE_WORLD_READABLE+Context.MODE_WORLD_WRITEABLE);
     *
     */
    public void writeFile(Context context,String fileName,String content,int mode )throws IOException{

        // mode goes straight to openFileOutput; MODE_PRIVATE replaces existing content and
        // MODE_APPEND adds to it.
        FileOutputStream outputStream=context.openFileOutput(fileName,mode);
        // close sits in finally so the stream is released even when write throws. Content is
        // encoded with the default charset, and null content throws NullPointerException.
        try {
            outputStream.write(content.getBytes());
        } finally {
            outputStream.close();
        }

    }
}
