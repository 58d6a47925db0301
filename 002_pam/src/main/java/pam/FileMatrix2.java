package pam;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/* Class FileMatrix2 is a matrix that shares some common functionality as matrix. However, elements
 * in the matrix resides in files of folder. Typically, the matrix is split into multiple files for recording.
 * Users can safely save the whole matrix into the file system with call to FileMatrix2#save() 
 */
public class FileMatrix2 {

    // the actual matrix size, row X col
    private int major_;
    private int minor_;
    // splitting direction. the current value of 1 suggests the rows are splitted
    private int direction_;
    // row constant
    public static final int ROW = 1;
    // column constant
    public static final int COL = 2;
    // the size limit of each matrix fragment; used to determine the size of fragment
    private int sizelimit_ = 64;
    // the block size of each matrix fragment
    private int blocksize_; 
    // the base name of the file relative to the user defined location_
    private String basename_;
    // the current matrix fragment used for read and write
    private Fragment cachedfragment_;
    // the size limit of the cache buffer
    private static final int CACHESIZE = 4;
    // the name should be relative to the absolute location_
    private String name_;
    // the absolute position for this matrix 
    public static String location_;

    private class Fragment {
      // matrix entries
      FrugalMatrix data;
      // the start offset of this fragment
      int start;
      // the file name of this fragment
      String name_;
      // whether this fragment is dirty. If so, need to write to the disk when get out the memory
      boolean dirty_ = false;
      // whether the fragment is not being written to disk
      boolean free = true;

      // construct using the interval code
      public Fragment(int interval) {
        // interval code of the fragment
        start = interval;
        name_ = basename_ + interval;
        
        // A file left by an earlier run is loaded instead of starting from an empty block.
        File f = new File(name_);
        if (f.exists()) {
            load();
        } else
        data = new FrugalMatrix(blocksize_, minor_, 1, 0.0F);

      }
    
      public void set(int i, int j, float d) {
          data.set(i,j,d);
          dirty_ = true;
      }
     
      public float get(int i, int j) {
        return data.get(i,j);
      }
      
      public void overwrite(int i, int j, float d) {
          data.overwrite(i,j,d);
          dirty_ = true;
          
      }
      
      public boolean isFree() {
          synchronized (data) {
              return free;
          }
          
      }

      /**
       * Serializes the whole block to memory first, then writes it out. Errors are thrown as a
       * RuntimeException; free is still reset and one thread waiting on data is woken.
       */
      public void store() {
          
          try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(data);
            out.flush();
            File f = new File(name_);
            f.createNewFile();
            RandomAccessFile rfile = new RandomAccessFile(name_, "rw");
            rfile.getChannel().write(ByteBuffer.wrap(bout.toByteArray()));
            rfile.close();
                             
          }catch (Exception e) {throw new RuntimeException(e);}
          finally {
              synchronized (data) {
                  free = true;
                  data.notify();
              }
              
          }
      }

      // read the fragment from its file, if the file exists
      public void load() {
          try {
            File f = new File(name_);
            if (!f.exists()) return;
            ObjectInputStream in 
            = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
            data = (FrugalMatrix) in.readObject(); 
            in.close();
          }catch (Exception e) {e.printStackTrace();}
      }
    }


    public FileMatrix2(int row, int col, String name) {
        // by default, we split row
        direction_ = ROW; 
        major_ = direction_ == ROW? row: col;
        minor_ = direction_ == ROW? col: row;
        // Rows per fragment, so that one fragment holds about sizelimit_ MiB of 4-byte floats.
        // With 5000 columns, 67108864/20000 = 3355, plus 1 gives 3356 rows. More than 16777216
        // columns gives 1 and throws. Zero columns divides by zero.
        blocksize_ = (sizelimit_*1024*1024) / (minor_*4) + 1;
        if (blocksize_ == 1) {
          throw new RuntimeException("Array too small for me.");
        }
        // location_ is static and must be set, and must already exist, before construction; mkdir
        // creates only the last directory.
        File f = new File(location_+File.separator+name);
        if (!f.exists()) f.mkdir();
        name_ = name;
        // Fragment files are named .fragment followed by their interval, e.g. .fragment0, inside
        // that directory.
        basename_ = location_ +File.separator + name + File.separator +".fragment";
    }
    
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) return false;
            }
        }
        return dir.delete();
    }
    
    public int getRowSize() {
      return major_;
    }
    
    public int getColSize() {
        return minor_;
    }
    
    public void dispose() {
       // Deletes every fragment file; the cached fragment is not stored first.
       deleteDir(new File(location_+File.separator+name_));
    }
    
   
    
    /**
     * Only the cached fragment needs writing, since every other fragment was written when it was
     * swapped out. Before any get, set or overwrite, there is no cached fragment and this throws
     * NullPointerException.
     */
    public void save() {
        cachedfragment_.store();
    }
    
    /**
     * Set the specific element with the supplied value. Update the corresponding fragment if the element does
     * not reside in the current fragment. The buffer having the age of one.
     */
    public void set(int i, int j, float value) {
       // replace major_ and minor with the correct index
        int major = direction_ == ROW? i : j;
        int minor = direction_ == ROW? j : i;
        // get the fragment that contains at least the element
        int interval = major/blocksize_;
        Fragment f = getFragment(interval);
        f.set(major % blocksize_, minor, value);
    }
    
    public void overwrite(int i, int j, float value) {
        // replace major_ and minor with the correct index
         int major = direction_ == ROW? i : j;
         int minor = direction_ == ROW? j : i;
         // get the fragment that contains at least the element
         int interval = major/blocksize_;
         Fragment f = getFragment(interval);
         f.overwrite(major % blocksize_, minor, value);
     }
     
     public float get(int i, int j) {
         int major = direction_ == ROW? i : j;
         int minor = direction_ == ROW? j : i;
         int interval = major/blocksize_;
         Fragment f = getFragment(interval);
         return f.get(major % blocksize_, minor);
     }
     
     // save changes to disks whenever necessary
     
     private Fragment getFragment(int interval) {
         // A cache of one fragment. Switching to another interval always writes the current one,
         // even if it was only read. Alternating between two fragments therefore costs a full
         // write and a full read each time.
         if (cachedfragment_ == null) {
           cachedfragment_ = new Fragment(interval);
           return cachedfragment_;
         }
         if (interval == cachedfragment_.start) {
           return cachedfragment_;
         } else {
           // save where the fragment is swapped out or when save is called explicitly
           cachedfragment_.store();
           cachedfragment_ = new Fragment(interval);
           return cachedfragment_;
         }
     }
    
    public static void main(String[] args) {
        location_ = "/homes/user";
      FileMatrix2 m = new FileMatrix2(5000, 5000, "temp");
      for (int i=0; i<1000; i++) {
        for (int j=0; j<50; j++) {
            System.out.print(m.get(i,j)+" ");
        }
        System.out.println();
      }
    }
}
