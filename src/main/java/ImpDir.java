/*
 * Writes a print listing to a ".lst" file in a configured directory and then, optionally, hands it
 * to a native RTF printing routine. AbrirID must run first to open the stream, EscribirID appends
 * one line per call, and CerrarID finishes the file and starts the native step. ErrorID reports
 * the last failure. Each method records a failure in ImpNErr and ImpSErr instead of throwing.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImpDir{
    /**
     * Full path of the listing file, kept after closing so that CerrarID can pass it to the native
     * routine.
     */
    private String DirNomArc;
    private FileOutputStream ImpEsc;
    /**
     * Last error code: 0 means none, and 1 to 9 identify which step failed.
     */
    private int ImpNErr;
    private String ImpSErr;
    /**
     * Becomes true on the first EscribirID call; it controls the leading form-feed skip and the
     * trailing form feed.
     */
    private boolean SeEscribio;
    
    // Tabla de conversión de caracteres (código origen, código destino) si SacarUTF16
    private int TabDC[] = { 160, 225, 130, 233, 161, 237, 162, 243, 163, 250,
                            164, 241, 165, 209 };

    
    public native int ImpDir_RTF (byte []TBufD,byte []TBufN);


    public ImpDir()
        {
        ImpNErr=0;
        SeEscribio=false;
        }

    /**
     * Builds the path from the configured directory, a separator only when the directory lacks
     * one, then NomArc plus ".lst". If opening fails, ImpEsc stays null and code 1 is recorded.
     */
    public void AbrirID (String NomArc)
        {
        DirNomArc = ParmSis.SacarDirImpDir ();
        if (!DirNomArc.endsWith (File.separator)) DirNomArc+=File.separator;
        DirNomArc += NomArc + ".lst";
        File FS = new File (DirNomArc);
        try {
            ImpEsc = new FileOutputStream (FS);
            }
        catch (FileNotFoundException err){
            ImpNErr = 1;
            ImpSErr = err.toString ();
            }
        }

    /**
     * Inf must have room for two more bytes after ncar, because CR and LF are appended in place
     * and written with the line.
     */
    public void EscribirID (int ncar,byte []Inf)
        {
        int PosI = 0;
        Inf[ncar++]=13;
        Inf[ncar++]=10;
        if (SeEscribio == false){
            SeEscribio = true;
            // On the first line only, a leading form feed (12) is dropped unless the settings ask
            // to keep it: writing starts at index 1, and the count shrinks by one.
            if (((Inf[0] == 12) & (ParmSis.SacarInicioFF()==false))) {
                PosI = 1;
                ncar--;
                }
            }
        if (ParmSis.SacarUTF16()){
            // Each byte found as a source code in TabDC is replaced by the paired destination; CBI
            // makes the signed byte comparable with the 0..255 table values.
            for (int ii=0;ii<ncar;ii++){
                for (int jj=0;jj<TabDC.length;jj+=2){
                    if (CBI(Inf[PosI+ii])==TabDC[jj]){
                        Inf[PosI+ii]=CIB(TabDC[jj+1]);
                        }
                    }
                }
            }
        try {
            ImpEsc.write (Inf,PosI,ncar);
            }
        catch (IOException err){
            ImpNErr = 2;
            ImpSErr = err.toString ();
            }
        }

    public void CerrarID ()
        {
        if (ImpEsc==null){
            ImpNErr = 3;
            ImpSErr = "Ya estaba cerrada";
            return;
            }
        // A trailing form feed is added only when something was written and the settings do not
        // ask to omit it. If that write fails, the stream is closed quietly and the native step is
        // skipped.
        if (!(ParmSis.SacarFinalNoFF ())){
            if (SeEscribio){
                byte []Inf = new byte [1];
                Inf[0] = 0x0C;
                try {
                    ImpEsc.write (Inf,0,1);
                    }
                catch (IOException err){
                    ImpNErr = 4;
                    ImpSErr = err.toString ();
                    try {ImpEsc.close ();} catch (IOException e) {}
                    return;
                    }
                }
            }
        try {
            ImpEsc.close ();
            }
        catch (IOException err){
            ImpNErr = 5;
            ImpSErr = err.toString ();
            return;
            }
        ImpEsc = null;
        // Past this point the file is closed; the native library is loaded only when the output is
        // not meant to stay a file.
        if (ParmSis.SacarSoloArchivo()) return;
        try{
            System.loadLibrary("ElsRtf");
            }
        catch (SecurityException err){
            ImpNErr = 6;
            ImpSErr = err.toString ();
            return;
        } catch (UnsatisfiedLinkError err){
            ImpNErr = 7;
            ImpSErr = err.toString ();
            return;
        }
        byte[] TBufD =  DirNomArc.getBytes();
        byte[] TBufN = ParmSis.SacarNomImpDir ().getBytes();
        try{
            // The native routine gets the file path and the printer name as platform-encoded
            // bytes; a nonzero result maps codes 1 to 4 to messages and anything else to a generic
            // one, all under code 8.
            int NErr = ImpDir_RTF (TBufD,TBufN);
            if (NErr==0) return;
            ImpNErr = 8;
            ImpSErr = "Error en DLL";
            if (NErr==1) ImpSErr = "No existe impresora especificada";
            if (NErr==2) ImpSErr = "No se puede abrir el archivo";
            if (NErr==3) ImpSErr = "No se puede abrir la impresora";
            if (NErr==4) ImpSErr = "No hay memoria para buffer";
            return;
            } catch (UnsatisfiedLinkError err){
            ImpNErr = 9;
            ImpSErr = "Actualize la biblioteca RTF (" + err.toString ();
            return;
            }
        }

    /**
     * Fills Inf as [total length, error code, message bytes] and returns the total. With no error
     * it is [2, 0], returning 2; a 100-character message is cut to 80, so Inf[0] is 82.
     */
    public int ErrorID (byte []Inf)
        {
        int ncar;
        if (ImpNErr==0){
            Inf[0] = 2;
            Inf[1] = 0;
            return 2;
            }
        ncar = ImpSErr.length ();
        if (ncar > 80) ncar = 80;
        byte []TBuf=ImpSErr.getBytes();
        Inf[0] = (byte) (ncar + 2);
        Inf[1] = (byte) ImpNErr;
        for (int i = 0; i < ncar; i++) 
            Inf [i+2] = Sisinf.ConvX (TBuf[i]);
        return ncar + 2;
        }
        
    /**
     * Maps a signed byte to 0..255, for example -96 becomes 160.
     */
    private int CBI (byte b)
        {
        int i;
        if (b>=0) i=b;
        else {
            i=b;
            i+=256;
            }
        return i;
        }
        
        /**
         * Inverse of CBI: 225 becomes the byte -31.
         */
        private byte CIB (int val)
        {
        byte res;
        if (val>=0x80) res=(byte) (val-256);
        else res=(byte) val;
        return res;
        }
    }
