/*
 * Shows a modal error dialog over a parent frame, with a title chosen by export kind (`tf`) and a
 * two- or three-line message chosen by error code (`tp`), in Spanish when `ParmSis.SacarIdioma()`
 * returns true and otherwise in English. The constructor disables the parent and builds one label
 * per message line. It sizes the labels and the dialog from font metrics, centers the dialog on
 * the parent and shows it. The nested window listener is the only shown path that re-enables the
 * parent and disposes the dialog.
 */
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

class Dialogo extends JDialog {
  private static final long serialVersionUID = 1L;
  private JFrame sup;
 
//---------------------------------------------------------------------------
  Dialogo(JFrame sup,int tf,int tp,boolean arch) {
    // The `true` argument makes the dialog modal, so `setVisible(true)` at the end blocks the
    // caller until the dialog is disposed. The blank title is replaced by `setTitle` once `tf` is
    // known.
    super(sup," ",true);
    String tit=null;
    boolean Idioma=ParmSis.SacarIdioma(); // true es español
    String st[]=null;

    this.sup=sup; // Guardar lo necesario
    // The parent stays disabled until `DlgEventos.windowClosing` re-enables it, so every dialog
    // must be closed through its window to give control back.
    sup.setEnabled(false);
   
    // `tf` 1 means ASCII export, as passed by `ClipASCII.rerror`. `tf` 2 means RTF export.
    switch(tf)
    {
      case 1: 
              if (Idioma) tit=new String("Error al bajar información en formato ASCII");
              else tit=new String("Error downloading ASCII data format");
              break;
      case 2: if (Idioma) tit=new String("Error al bajar información en formato RTF");
              else tit=new String("Error downloading RTF data format");
              break;
    }

    setTitle(tit);
    // `tp` picks the message text. `ClipASCII.rerror` passes its own codes 1 to 5 here unchanged.
    switch(tp) {
      case 1: // Error al crear el archivo
              st=new String[2];
              if (Idioma) {
                st[0]=new String("Error al crear archivo - Error de privilegios y/o espacio en disco.");
                st[1]=new String("Revisar instalación del SO, permisos y espacio en disco.");
              }
              else {
                st[0]=new String("Error creating file - Privileges or capacity error.");
                st[1]=new String("Ensure correct SO instalation and permises, check for free space.");
              }
              break;
      case 2: // Error al cerrar el archivo
              st=new String[2];
              if (Idioma) {
                st[0]=new String("Error al cerrar archivo - Error de privilegios o mal uso.");
                st[1]=new String("Revisar permisos y daños en disco");
              }
              else {
                st[0]=new String("Error closing file - Privileges or misuse");
                st[1]=new String("Ensure permises and check disk problems");
              }
              break;
      case 3: // Error al escribir el archivo
              st=new String[2];
              if (Idioma) {
                st[0]=new String("Error al escribir archivo - Error de privilegios y/o espacio en disco.");
                st[1]=new String("Revisar instalación del SO, permisos y espacio en disco.");
              }
              else {
                st[0]=new String("Error writing file - Privileges or capacity error.");
                st[1]=new String("Ensure correct SO instalation and permises, check for free space.");
              }
              break;
      case 4: // Error al procesar secuencia RTF - Error interno
              st=new String[2];
              if (Idioma) {
                st[0]=new String("Error al procesar secuencia RTF - Error interno.");
                st[1]=new String("--- Favor reportar a ACMESOFT ---");
              }
              else {
                st[0]=new String("Error processing RTF secuence - Internal error.");
                st[1]=new String("--- Please report to ACMESOFT ---");
              }
              break;
      case 5: // Inconsistencia o error interno al interpretar secuencia
              st=new String[2];
              if (Idioma) {
                st[0]=new String("Inconsistencia o error interno al interpretar secuencia.");
                st[1]=new String("--- Favor reportar a ACMESOFT ---");
               }
              else {
                st[0]=new String("Internal error in commands sequence.");
                st[1]=new String("--- Please report to ACMESOFT ---");
              }
              break;
      case 6: // No se puede cargar el dll - Error de privilegios
              // Codes 6 and 7 carry three lines. The layout loop below sizes the dialog from
              // `st.length`, so it handles either count.
              st=new String[3];
              if (Idioma) {
                st[0]=new String("No se puede cargar el DLL - Error de privilegios -");
                st[1]=new String("Será necesario instalar nuevamente ELSRTF.DLL");
                st[2]=new String("Consulte www.acmesoft.example - Actualizaciones - para mayor información");
              }
              else {
                st[0]=new String("Error loading the DLL - Security error -");
                st[1]=new String("It will be necessary to reinstall ELSRTF.DLL");
                st[2]=new String("Consult www.acmesoft.example - Actualizaciones - for more information");
              }
              break;
      case 7: // No se puede cargar el dll - No lo encuentra o dañado
              st=new String[3];
              if (Idioma) {
                st[0]=new String("No se puede cargar el DLL - No se encuentra o está dañado -");
                st[1]=new String("Será necesario instalar nuevamente ELSRTF.DLL");
                st[2]=new String("Consulte www.acmesoft.example - Actualizaciones - para mayor información");
              }
              else {
                st[0]=new String("Error loading the DLL - It could not be found or it is corrupt -");
                st[1]=new String("It will be necessary to reinstall ELSRTF.DLL");
                st[2]=new String("Consult www.acmesoft.example - Actualizaciones - for more information");
              }
              break;
      case 8: // Al mandar información al dll - Error copiando al portapapeles
              st=new String[2];
              if (Idioma) {
                st[0]=new String("Error al mandar información al dll - Error al escribir en el portapapeles.");
                st[1]=new String("--- Favor reportar a ACMESOFT ---");
              }
              else {
                st[0]=new String("Error sending data to the dll - Error" + "writing to the clipboard.");
                st[1]=new String("--- Please report to ACMESOFT ---");
              }
              break;
      case 10: // Error al procesar secuencia RTF - Error interno
              st=new String[2];
              if (Idioma) {
                st[0]=new String("Error al procesar secuencia RTF - Error interno.");
                st[1]=new String("--- Favor reportar a ACMESOFT ---");
              }
              else {
                st[0]=new String("Error processing RTF secuence - Internal error.");
                st[1]=new String("--- Please report to ACMESOFT ---");
              }
              break;
    }

    // The parent's size is kept so the dialog can be centered on it at the end.
    int dw=sup.getBounds().width;
    int dh=sup.getBounds().height;
    int h=0,w=0;

    // With a null layout, each label appears only where its own `setBounds` call places it.
    getContentPane().setLayout(null);

    Label lb[]=new Label[st.length];
    // Text widths are measured with the dialog's own font, so label and window sizes follow that
    // font.
    FontMetrics fm=getFontMetrics(getFont());
    Insets xy=getInsets();
    int t=0;
    int i;
    for(i=0;i<st.length;i++) {
      lb[i]=new Label(st[i]);
      getContentPane().add(lb[i]);

      // Each label is 20 px wider than its text, and the widest label sets `w`. For example, a 300
      // px line gives `t` = 320.
      t=20+fm.stringWidth(st[i]);
      if (t>w) w=t;
      // `h` adds 5 before each label and 5 after, plus one font height between lines. With two
      // lines and a font height of 15, the labels sit at top+10 and top+35, and `h` ends at 35
      // before the extra 50 is added.
      h+=5;
      lb[i].setBounds(xy.right+5,xy.top+5+h,t,fm.getHeight());
      if (i<st.length-1) h+=fm.getHeight();
      h+=5;
    }
    // Adds fixed padding: 50 px of height and 10 px of width around the measured text.
    h+=50;
    w+=10;
    // Centers on the parent. A parent 800 wide with `w` = 400 puts the dialog 200 px from the
    // parent's left edge.
    setBounds(sup.getX()+(dw-w)/2,sup.getY()+(dh-h)/2,w,h);
    setFocusable(true);
    addWindowListener(new DlgEventos());
    setVisible(true);

  }

//------------------------------------------------------------------------------
  class DlgEventos extends WindowAdapter {
    /**
     * Undoes the `setEnabled(false)` made in the constructor before the dialog is released.
     */
    public void windowClosing(WindowEvent e) {
      sup.setEnabled(true);
      dispose();
    }
  }
}
