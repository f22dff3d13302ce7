/*
 * Prints a document through the Java print API, with the page layout and drawing supplied by an
 * IDC object built from the constructor's buffers. Imprimir sets up paper, orientation, copies and
 * an optional dialog, then starts the job; the print system calls back print once per page, and
 * print delegates drawing to idc.Pasar. The Error field is shared: print stores each page's
 * result, and Imprimir returns it after releasing IDC with FinIDC.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

class Impresion implements Printable{
    private double PorMargen;
    private double DespCI;
    private int Error;
    private IDC idc;
    private PrinterJob PJ;
    private Book BK;
    private PageFormat PF;
    private Paper PA;
    private Desplegar DSP;

    Impresion (byte[] Buf, byte[]  InfF,int []ApPag,boolean []SeImp,int   TotPag,
      int []NumIMAE,int   TotIma,byte []InfImp, Pantalla PAN,Color []TCRGB,
      Desplegar DSP)
        {
        this.DSP = DSP;
        idc = new IDC( Buf,InfF,ApPag,SeImp,TotPag,NumIMAE,TotIma,
                                InfImp,PAN,TCRGB);
        DespCI = 0.0;
        PorMargen = ParmSis.SacarMargen ();
        Error = 0;
        }

    public int Imprimir ()
        {
        // Paper sizes in points, indexed by Papel-1; Papel 7 instead uses the size carried by idc.
        int []TX = {612,612,612,999,608,534,0};
        int []TY = {792,1035,792,792,842,756,0};
        PJ = PrinterJob.getPrinterJob ();
        BK = new Book ();
        PF = new PageFormat ();
        PA = PF.getPaper ();
        // A start column past 1 shifts the printable area right; CI=3 with PuntosX=10 gives a
        // shift of 20.
        if (idc.CI > 1) DespCI = (idc.CI-1) * idc.FS [0].PuntosX;
        if (idc.Papel == 7){
            PA.setSize (idc.PapelAncho,idc.PapelAlto);
            PA.setImageableArea (idc.MargenAncho+DespCI,
                PorMargen * idc.MargenAlto,
                idc.PapelAncho-(2*idc.MargenAncho),
                idc.PapelAlto-(2*idc.MargenAlto));
            PF.setPaper (PA);
            PF.setOrientation (PageFormat.PORTRAIT);
            }
        else if (idc.Orientacion==1) {
            // The idc page is centred inside the table size: with a width of 612 and PapelAncho
            // 600, x is (612-600)/2=6 plus MargenAncho plus the shift. The vertical gap is scaled
            // by PorMargen.
            PA.setSize (TX[idc.Papel-1],TY[idc.Papel-1]);
            PA.setImageableArea ((TX[idc.Papel-1]-idc.PapelAncho)/2+
                idc.MargenAncho+DespCI,
                (TY[idc.Papel-1]-idc.PapelAlto) * PorMargen / 2 +
                idc.MargenAlto,
                idc.PapelAncho-(2*idc.MargenAncho),
                idc.PapelAlto-(2*idc.MargenAlto));
            PF.setPaper (PA);
            PF.setOrientation (PageFormat.PORTRAIT);
            } else {
            // Landscape swaps idc's width and height against the table size and prints in reverse
            // landscape.
            PA.setSize (TX[idc.Papel-1],TY[idc.Papel-1]);
            PA.setImageableArea ((TX[idc.Papel-1]-idc.PapelAlto)/2+
                idc.MargenAlto,
                (TY[idc.Papel-1]-idc.PapelAncho) * PorMargen / 2 +
                idc.MargenAncho,
                idc.PapelAlto-(2*idc.MargenAlto),
                idc.PapelAncho-(2*idc.MargenAncho));
            PF.setPaper (PA);
            PF.setOrientation (PageFormat.REVERSE_LANDSCAPE);
            }
        BK.append (this,PF,idc.TotPag);
        // Bit 1 of OpCPF enables the copy count, and bit 4, or the system setting, shows the print
        // dialog; cancelling the dialog skips printing.
        if ((idc.OpCPF & 1) != 0) PJ.setCopies (idc.Copias);
        PJ.setJobName (idc.Nombre);
        PJ.setPageable (BK);
        boolean Cancela = false;
        if ((idc.OpCPF & 4) != 0 || ParmSis.SacarSelImp ())
        Cancela = !PJ.printDialog ();
        boolean TerminaDSP = false;
        // Printing is also skipped when the display reports that it is ending. FinIDC below runs
        // in every case.
        if (DSP != null) TerminaDSP = DSP.Termina ();
        if (!TerminaDSP && !Cancela){
            try{
                PJ.print ();
                } catch (PrinterException e) {if (Error == 0) Error = 7;}   // Error de la impresora
        }
        idc.FinIDC ();
        return Error;
        }

    public int print (Graphics g, PageFormat pageFormat,int pag) 
    throws PrinterException {
        Graphics2D g2d = (Graphics2D) g;
        RenderingHints qh = new RenderingHints (RenderingHints.KEY_ANTIALIASING,
                                                RenderingHints.VALUE_ANTIALIAS_OFF);
        qh.put (RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHints (qh);

        // Pages outside 0..TotPag-1 end the job. Translating to the imageable origin lets Pasar
        // draw relative to the margins; a nonzero result from it cancels the job and reports the
        // page as missing.
        if (pag >= 0 && pag <= idc.TotPag-1)
            {
            g2d.translate (pageFormat.getImageableX (), pageFormat.getImageableY ());
            Error = idc.Pasar(g2d,pageFormat,pag,0.0);
            if (Error == 0) return PAGE_EXISTS;
            PJ.cancel ();
        }
        return NO_SUCH_PAGE;
    }
}
