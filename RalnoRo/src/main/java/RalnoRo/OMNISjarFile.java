package RalnoRo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.io.File;
import java.util.Vector;

class OMNISjarFile {
    static {
        // use the system property user.dir as this will default
        // to the program calling the dll that is using us!
        //
        String fname = System.getProperty("user.dir") + "\\javabean.dll";    
        // Loading happens once, when the class is first used, so every native method below needs
        // this path to resolve; the backslash separator ties the path to Windows.
        System.load(fname);
    }
    
    //
    // Enumerate the beans in a particular directory
    // by scanning all of the Jar files contained within
    // the dir. ie it does not recurse.
    //
    public static boolean enumBeanComponents(String pDir, int pOmnisObject) {
        OMNISdebug d = new OMNISdebug();
        
        d.debugMsg("J:\\enum.log", "enumBeanComponents:Searching " + pDir + "\n");
        outputDebugString("enumBeanComponents:Searching " + pDir + "\n");
        
        
        File jars = new File(pDir);
        Vector jarNames = enumJarFiles(jars);
        
        // An empty list, including the one handed back for a non-directory, adds no rows and the
        // method still returns true.
        for (int i = 0; i < jarNames.size(); i++) {
            
            String name = (String)jarNames.elementAt(i);
            enumBeansInJar(name, pOmnisObject);
        }
        
        d.debugMsg("J:\\enum.log", "enumBeanComponents:Found " + jarNames.size() + "\n");
        outputDebugString("enumBeanComponents:Found " + jarNames.size() + "\n");
        
        return true;
    }
    //
    // Build a list of all the jar files found in a particular directory
    //
    private static Vector enumJarFiles(File jars) {
        if (!jars.isDirectory()) {
            outputDebugString(jars + " is not a directory!!");
            // nothing to list, so hand back an empty list
            return new Vector();
        }
        
        Vector result = new Vector();
        
        String [] names = jars.list(new OMNISfileFilter(".jar"));
        
        for (int i = 0; i < names.length; i++) {
            
            // Each entry is a full path built from the directory path and the file name, so
            // enumBeansInJar can open it without knowing the directory.
            result.addElement(jars.getPath() + File.separatorChar + names[i]);
        }
        
        // deal with .JAR's!!
        
        names = jars.list(new OMNISfileFilter(".JAR"));
        
        // Only names ending exactly in ".JAR" come back here, so mixed-case endings such as ".Jar"
        // are picked up by neither pass.
        for (int i = 0; i < names.length; i++) {
            
            result.addElement(jars.getPath() + File.separatorChar + names[i]);
        }
        
        return result;
    }
    //
    // Add a row to the omnis table to hold the
    // bean info for the bean pointed to my jarFile
    //
    public static void enumBeansInJar(String jarFile, int pOmnisObject) {
        OMNISdebug d = new OMNISdebug();
        JarLoader jl = null;
        
        d.debugMsg("J:\\enum.log", "enumBeansInJar: Start of function: jarFile = [" + jarFile + "]\n");
        try {
            // Any failure to open the jar ends up in the catch below, so one bad jar is skipped
            // and enumeration of the others goes on.
            jl = new JarLoader(jarFile);
            
            if (jl == null) {
                d.debugMsg("J:\\enum.log", "file name passed is not a valid JarFile\n");
                outputDebugString("file name passed is not a valid JarFile\n");
                return;
            }
        }
        
        catch(Exception ex) {
            d.debugMsg("J:\\enum.log", "caught an exception while trying to load " + jarFile + "\n");
            outputDebugString("caught an exception while trying to load " + jarFile + "\n");
            return;
        }
        d.debugMsg("J:\\enum.log", "loading jar file..");
        JarInfo ji = jl.loadJar();
        d.debugMsg("J:\\enum.log", "After loading jar file..");
        
        //
        // get all of the bean names and classes
        //
        for (int i = 0; i < ji.getCount(); i++) {
            
            String jarClass = ji.getName(i);
            
            // Each index yields one row, so a jar with no beans adds nothing to the table.
            BeanInfo bi = ji.getBeanInfo(i);
            
            BeanDescriptor bd = bi.getBeanDescriptor();
            
            String beanName = bd.getDisplayName();
            
            // pOmnisObject is passed through unchanged, so every row from every jar goes to the
            // same Omnis object.
            addBeanComponent(jarFile, jarClass, beanName, pOmnisObject);
            d.debugMsg("J:\\enum.log", "found '" + beanName + "' in file '" + jarFile + "' '" + beanName + "' '" + jarClass + "'\n");
            
        }
        
    }
    
    public native static void outputDebugString(String message);
    
    public native static void addBeanComponent(String jarFile, String jarClass, String beanName, int omnisObject);
}
