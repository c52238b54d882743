package com.valreno.gemongo.database;

import com.valreno.gemongo.util.SystemLog;
import com.mongodb.DB;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSInputFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**  
 * Mongodb Grid文件系统(系统保留collection:fs.chunks和fs.files)操作类 
 */  
public class GridFSOperator {  
	/**  
     * 保存文件到Grid中  
     * @param db 数据库
     * @param file 要保存的文件  
     * @param bucket 文件保存的目录名  
     * @return 操作结果  
     */  
    public boolean saveFile(DB db, File file, String bucket){  
        boolean ret = true;  
        //创建GridFS文件系统  
        GridFS gridFS = new GridFS(db,bucket);  
        // FileNotFoundException is a subclass of IOException, so it has to be caught first; with
        // the order reversed this would not compile.
        try {
        	//创建GridFS保存文件  
            GridFSInputFile gridInput = gridFS.createFile(file);  
            //保存文件到mongodb  
            gridInput.save();
        } catch (FileNotFoundException e) {
        	SystemLog.getInstance().showMsg("没有找到文件:" + file.getPath());
            ret = false;  
        } catch (IOException e) {  
            e.printStackTrace();  
            ret = false;  
        }            
        return ret;  
    }  
      
    /**  
     * 根据文件名查找文件到磁盘  
     * @param db 数据库
     * @param fileName 文件名  
     * @param bucket 文件保存目录名  
     * @param savePath 文件保存目录  
     * @return 返回保存目录（保存后的文件名为fileName），未找到或写入失败时返回null  
     */  
    public File findFile(DB db, String fileName, String bucket,String savePath){  
        //创建GridFS文件系统  
        GridFS gridFS = new GridFS(db, bucket);  
        // The lookup is by file name within this bucket only, and null comes back when no file of
        // that name exists.
        GridFSDBFile gridFSDBfile = gridFS.findOne(fileName);  
        if(gridFSDBfile == null)return null;  
        //设置文件输出目录  
        savePath += File.separatorChar;  
        // savePath now ends with the separator, so "out" and "a.txt" below give "out/a.txt".
        File fPath = new File(savePath);  
        // mkdirs also creates any missing parent directories.
        if(!fPath.exists())fPath.mkdirs();           
        //输出物理文件  
        try {  
            gridFSDBfile.writeTo(savePath+fileName);  
        } catch (IOException e) {  
            e.printStackTrace();  
            return null;  
        }  
         
        // The directory is returned, not the written file; the file inside it is named fileName.
        return fPath;  
    }  
      
    /**  
     * 根据文件名查找文件到磁盘  
     * @param db 数据库
     * @param dbName grid中文件名  
     * @param retName 保存后的新文件名  
     * @param bucket 文件保存目录名  
     * @param savePath 文件保存目录  
     * @return 返回保存目录（保存后的文件名为retName），未找到或写入失败时返回null  
     */  
    public File findFile(DB db, String dbName, String retName, String bucket,String savePath){  
        //创建GridFS文件系统  
        GridFS gridFS = new GridFS(db, bucket);  
        // The file is looked up under dbName but written to disk as retName, so the two names may
        // differ.
        GridFSDBFile gridFSDBfile = gridFS.findOne(dbName);  
        if(gridFSDBfile == null)return null;  
        //设置文件输出目录  
        savePath += File.separatorChar;  
        File fPath = new File(savePath);  
        if(!fPath.exists())fPath.mkdirs();           
        //输出物理文件  
        try {  
            gridFSDBfile.writeTo(savePath+retName);  
        } catch (IOException e) {  
            e.printStackTrace();  
            return null;  
        }  
         
        return fPath;  
    }  
}
