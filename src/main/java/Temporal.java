/*
 * Keeps up to MaxT host files open in a table of slots, with every method taking a 0-based slot
 * that the host sees as that number plus 1. AbrirTemporal takes the lowest free slot and opens one
 * stream for reading, writing or appending, recording the slot in NumT. Every later call checks
 * the slot through Abierto before using its stream. Any failure leaves its text in TemSErr, which
 * ErrorTemporal packs into the host's reply. Lines, whole files and images all travel through the
 * same slots.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

// Archivos del host en la maquina del usuario (operaciones 60-65, 75 y 76).
// Cada archivo abierto ocupa una posicion; el host la cuenta desde 1.

public class Temporal{
    /**
     * Bounds the three parallel arrays, whose slot indices run from 0 to 19.
     */
    private static final int MaxT = 20;         // Archivos abiertos a la vez
    private Pantalla PAN;
    private File []ArcT;                        // Archivo de cada posicion
    private FileInputStream []EntT;             // Lectura (ind 1)
    private FileOutputStream []SalT;            // Escritura (ind 2) o agregar (ind 3)
    /**
     * Set only by a successful open and left unchanged by a close.
     */
    private int NumT;                           // Ultima posicion abierta
    /**
     * Holds -1 after a read that found end of file with no bytes.
     */
    private int LonT;                           // Longitud del ultimo registro leido
    public byte []InfZ;                         // Archivo completo (op 75)
    public String TemSErr;                      // Texto del ultimo error
    public ParTem par;                          // Parametros

    // Parametros del temporal
    class ParTem{
        boolean ErrCorreo = true;               // Correo no enviado se reporta como error
        }


    public Temporal (Pantalla PAN)
        {
        this.PAN = PAN;
        ArcT = new File [MaxT];
        EntT = new FileInputStream [MaxT];
        SalT = new FileOutputStream [MaxT];
        par = new ParTem ();
        }

    /**
     * ind 1 reads, 2 writes from an emptied file, and 3 appends. With a null NomArc a chooser
     * starts in NomDir and shows an open dialog for reading and a save dialog otherwise. A closed
     * slot is reused because the search takes the first null entry.
     */
    public boolean AbrirTemporal (int ind,String NomArc,String NomDir,String LetD)
        {
        int i;
        if (ind < 1 || ind > 3){
            TemSErr = "Indicador de apertura invalido " + ind;
            return false;
            }
        for (i = 0; i < MaxT; i++)
            if (ArcT[i] == null) break;
        if (i == MaxT){
            TemSErr = "No hay posiciones libres para archivos";
            return false;
            }
        File FS;
        if (NomArc == null){
            JFileChooser FC = new JFileChooser (NomDir);
            if (LetD != null) FC.setDialogTitle (LetD);
            int res = ind == 1 ? FC.showOpenDialog (PAN) : FC.showSaveDialog (PAN);
            if (res != JFileChooser.APPROVE_OPTION){
                TemSErr = ParmSis.SacarIdioma () ? "Seleccion de archivo cancelada" : "File selection canceled";
                return false;
                }
            FS = FC.getSelectedFile ();
            }
        else FS = NomDir == null ? new File (NomArc) : new File (NomDir,NomArc);
        // FileNotFoundException is an IOException, so a file that cannot be opened lands here and
        // the slot stays free.
        try {
            if (ind == 1) EntT[i] = new FileInputStream (FS);
            else SalT[i] = new FileOutputStream (FS,ind == 3);
            }
        catch (IOException err){
            TemSErr = err.toString ();
            return false;
            }
        // The slot is marked used only after its stream opened, so a failed open leaves the table
        // as it was.
        ArcT[i] = FS;
        NumT = i;
        return true;
        }

    public int SacarNumT ()
        {
        return NumT + 1;
        }

    /**
     * The finally block frees the slot even when close throws, in which case the slot is free but
     * the method returns false.
     */
    public boolean CerrarTemporal (int NumT)
        {
        if (!Abierto (NumT,0)) return false;
        try {
            if (EntT[NumT] != null) EntT[NumT].close ();
            if (SalT[NumT] != null) SalT[NumT].close ();
            }
        catch (IOException err){
            TemSErr = err.toString ();
            return false;
            }
        finally {
            ArcT[NumT] = null;
            EntT[NumT] = null;
            SalT[NumT] = null;
            }
        return true;
        }

    /**
     * Writes the first ncar bytes of Buf followed by CR LF; ncar must not exceed Buf.length.
     */
    public boolean EscribirTemporal (int NumT,int ncar,byte []Buf)
        {
        if (!Abierto (NumT,2)) return false;
        byte []Fin = {13,10};
        try {
            SalT[NumT].write (Buf,0,ncar);
            SalT[NumT].write (Fin);
            }
        catch (IOException err){
            TemSErr = err.toString ();
            return false;
            }
        return true;
        }

    /**
     * Reads one line a byte at a time, stopping at LF, at ncar bytes or at end of file. CR bytes
     * are dropped, and the text goes from Buf[6] on, leaving six bytes for a header. For example,
     * "AB\r\n" gives LonT 2. The rest of a line longer than ncar stays for the next call.
     */
    public boolean LeerTemporal (int NumT,int ncar,byte []Buf)
        {
        int c = 0;
        if (!Abierto (NumT,1)) return false;
        LonT = 0;
        try {
            while (LonT < ncar && (c = EntT[NumT].read ()) != -1 && c != 10)
                if (c != 13) Buf[6 + LonT++] = (byte) c;
            }
        catch (IOException err){
            TemSErr = err.toString ();
            return false;
            }
        // c is -1 only when read hit end of file, so a blank line (c = 10, LonT 0) stays distinct
        // from end of file (LonT -1). A last line with no LF still returns its bytes.
        if (c == -1 && LonT == 0) LonT = -1;        // Fin del archivo
        return true;
        }

    public int SacarLonT ()
        {
        return LonT;
        }

    /**
     * The slot must be open for writing and the image must exist. For a slot opened with indicator
     * 2 the file was just emptied, so UFiltro.Tipo finds no header bytes and decides by the file
     * name.
     */
    public boolean EscTemIMA (int NumT,int NumIma)
        {
        if (!Abierto (NumT,2) || !Imagen (NumIma,true)) return false;
        IMA ima = new IMA (PAN.Vima[NumIma].LonIMAE (),PAN.Vima[NumIma].InfIMAE ());
        try {
            return ima.EscDiscoIMA (this,SalT[NumT],UFiltro.Tipo (ArcT[NumT]));
            }
        catch (RuntimeException err){
            TemSErr = err.toString ();
            return false;
            }
        }

    /**
     * The image slot must be empty. The whole file length is read and registered through
     * PAN.NuevaIMAE; a nonzero result clears the slot again. The reply is [6][0] followed by the
     * length in four base-100 digits.
     */
    public boolean LecTemIMA (int NumT,int NumIma,byte []Buf)
        {
        if (!Abierto (NumT,1) || !Imagen (NumIma,false)) return false;
        IMA ima = new IMA ();
        if (!ima.LecDiscoIMA (this,EntT[NumT],(int) ArcT[NumT].length (),UFiltro.Tipo (ArcT[NumT]))) return false;
        int res = PAN.NuevaIMAE (NumIma,ima.LonIma,ima.InfIma);
        if (res != 0){
            PAN.Vima[NumIma] = null;
            TemSErr = "Imagen invalida " + res;
            return false;
            }
        Buf[0] = 6;
        Buf[1] = 0;
        Val4 (Buf,2,ima.LonIma);
        return true;
        }

    /**
     * Sizes InfZ from available(), then repeats read until the array is full or read returns 0 or
     * -1. The reply clears 131 bytes of Buf and puts the length at Buf[2..5].
     */
    public boolean LeerZ (int NumT,int OpZ,byte []Buf)
        {
        if (!Abierto (NumT,1)) return false;
        try {
            InfZ = new byte [EntT[NumT].available ()];
            int n = 0, r = 0;
            while (n < InfZ.length && (r = EntT[NumT].read (InfZ,n,InfZ.length - n)) > 0) n += r;
            }
        catch (IOException err){
            TemSErr = err.toString ();
            return false;
            }
        for (int i = 0; i < 131; i++) Buf[i] = 0;
        Buf[0] = (byte) 131;
        Val4 (Buf,2,InfZ.length);
        return true;
        }

    /**
     * Writes the bytes as they are, without the CR LF that EscribirTemporal adds.
     */
    public boolean EscZ (int NumT,byte []InfZ)
        {
        if (!Abierto (NumT,2)) return false;
        try {
            SalT[NumT].write (InfZ);
            }
        catch (IOException err){
            TemSErr = err.toString ();
            return false;
            }
        return true;
        }

    /**
     * With k 2 the reply is a six-byte header: the total as two base-100 digits, then [0][2], then
     * the text length. Any other k gives [ncar+2][k]. For example, "Archivo 3 no abierto" (20
     * characters) with k 2 gives [0][26][0][2][0][20] plus 20 bytes and returns 26; with k 1 it
     * gives [22][1] and returns 22.
     */
    public int ErrorTemporal (int k,byte []Buf)
        {
        if (TemSErr == null) TemSErr = "Error";
        int ncar = TemSErr.length ();
        if (ncar > 80) ncar = 80;
        byte []TBuf = TemSErr.getBytes ();
        int ap = 2;
        if (k == 2){
            Buf[0] = (byte) ((ncar + 6) / 100);
            Buf[1] = (byte) ((ncar + 6) % 100);
            Buf[2] = 0;
            Buf[3] = 2;
            Buf[4] = (byte) (ncar / 100);
            Buf[5] = (byte) (ncar % 100);
            ap = 6;
            }
        else {
            Buf[0] = (byte) (ncar + 2);
            Buf[1] = (byte) k;
            }
        for (int i = 0; i < ncar; i++)
            Buf[ap + i] = Sisinf.ConvX (TBuf[i]);
        return ncar + ap;
        }

    // Revisa que la posicion este abierta: tipo 1 lectura, 2 escritura, 0 cualquiera
    private boolean Abierto (int NumT,int tipo)
        {
        // Set before the checks, so every false return leaves a message naming the 1-based slot.
        TemSErr = "Archivo " + (NumT + 1) + " no abierto";
        if (NumT < 0 || NumT >= MaxT || ArcT[NumT] == null) return false;
        if (tipo == 1 && EntT[NumT] == null) return false;
        if (tipo == 2 && SalT[NumT] == null) return false;
        return true;
        }

    // Revisa la imagen: debe existir para escribirla, estar libre para leerla
    private boolean Imagen (int NumIma,boolean Existe)
        {
        // Existe true requires a filled image entry, and false requires an empty one.
        TemSErr = "Imagen " + (NumIma + 1) + " invalida";
        if (PAN.Vima == null || NumIma < 0 || NumIma >= PAN.Vima.length) return false;
        return (PAN.Vima[NumIma] != null) == Existe;
        }

    /**
     * Splits v into four base-100 digits for 0 to 99,999,999; for example, 1234567 becomes 1, 23,
     * 45, 67.
     */
    private void Val4 (byte []Buf,int ap,int v)
        {
        Buf[ap++] = (byte) (v / 1000000);
        Buf[ap++] = (byte) (v / 10000 % 100);
        Buf[ap++] = (byte) (v / 100 % 100);
        Buf[ap] = (byte) (v % 100);
        }
    }
