/*
 * Builds and sends an SMTP e-mail through JavaMail. It can attach a report produced from byte
 * buffers as text, RTF, an HTML body, a tagged binary form file, one image per page, or a PDF made
 * from those images. The constructor resolves the recipients, sender, server and password from
 * ParmSis, then from DatCor, then from a modal dialog. It then builds the session properties from
 * host[:port] or from an "archivo=" key=value file. Reporte, when used, must run before Enviar,
 * because it sets ArchAdj, nom, adn, txa, vnom and varc, which Enviar reads to assemble the
 * message. Errors are shown in dialogs rather than thrown, and reg records whether setup
 * succeeded.
 */
import com.sun.mail.smtp.SMTPAddressFailedException;
import com.sun.mail.smtp.SMTPTransport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Label;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

class Correo {

  private Properties propiedades;
  private Session sesion;
  private String adn;               // Nombre del archivo anexo
  private String nom;               // Nombre a poner al anexo
  private String fte;               // De quien viene
  private String ser;               // Servidor a usar
  private String arc;               // Archivo de anexar
  private String txa;               // Texto del reporte
  private String[] dst;             // Direcciones destino
  private int cds;                  // Cantidad de direcciones destino
  private String txt;               // Cuerpo del correo
  private String tit;               // Título
  private String pass;              // Password para abrir el correo
  private Pantalla PAN;
  private boolean reg = true;       // Si capturó los datos de la conexión
  /**
   * Open only while FormaCLS runs; both EscAC overloads write through it.
   */
  private FileOutputStream ArcCor;
  /**
   * Set by the first failing EscAC write; later writes are skipped and FormaCLS then returns
   * false.
   */
  private boolean HayErrAC;
  /**
   * Port taken from the text after the first colon in ser, or null when there is none.
   */
  private String puerto;
  private String[] vnom;           // Vector con los nombres de las imágenes
  private String[] varc;           // Vector con los paths de las imágenes
  private int ArchAdj;             // Archivo adjunto 1=Txt, 2=RTF, 3=HTML, 4=Forma, 5=Imágenes, 6=PDF
  private int OpEA;                // Opciones: 1-HTML, 2-Texto, 4-RTF, 8-Forma, 16-Imágenes, 32-PDF, 64-Regresar 2 si la dirección es inválida

  /**
   * DatCor indices read: 0 single recipient, 1 subject, 2 body, 3 attachment base name, 4 server,
   * 5 sender, 6 password, 8 extra file to attach, 9 recipient list file. Non-empty ParmSis values
   * win over DatCor. On failure reg ends false and the constructor returns before sesion is
   * created.
   */
  Correo(Pantalla PX, String[] DatCor) {
    PAN = PX;
    adn = null;
    fte = null;
    ser = null;
    txa = null;
    vnom = null;
    varc = null;
    // Recipients are resolved first; without a destination nothing else is read.
    reg = Destino(DatCor[0], DatCor[9]);
    if (!reg)
      return;
    tit = DatCor[1];
    txt = DatCor[2];
    nom = DatCor[3];
    if (tit == null)
      tit = new String("Sin asunto");
    if (txt == null)
      txt = new String();
    // An empty ParmSis value means not configured, so the matching DatCor entry is used instead.
    fte = ParmSis.SacarEnviador();
    ser = ParmSis.SacarServidor();
    pass = ParmSis.SacarClave();
    if (fte.length() == 0)
      fte = DatCor[5];
    if (ser.length() == 0)
      ser = DatCor[4];
    if (pass.length() == 0)
      pass = DatCor[6];
    arc = DatCor[8];
    // If sender or server is still null, the capture dialog runs; LeerDatos returns the reg set by
    // its buttons, so cancelling falls through to reg = false.
    if ( ((fte != null) && (ser != null)) || (LeerDatos()) ) {
      propiedades = new Properties();
      if (ser != null) {
        // A server value of the form archivo=name points to a file of key=value lines that become
        // the session properties directly, instead of naming a host.
        if ( (ser.startsWith("archivo=")) && (ser.length() > 8) ) {
          File FS = new File(ser.substring(8));
          FileInputStream FIS;
          try { FIS = new FileInputStream(FS);
          } catch (FileNotFoundException err) {
            Error(err.getMessage());
            reg = false;
            return;
          }
          int lon = (int) FS.length();
          // One spare byte lets a final LF (byte 10) be appended when the file lacks one, so the
          // loop below also emits the last line.
          byte[] Inf = new byte[lon+1];
          try {
            FIS.read(Inf);
            FIS.close();
          } catch (IOException err) {
            Error(err.getMessage());
            reg = false;
            return;
          }
          if (Inf[lon-1] != 10) {
            Inf[lon] = 10;
            lon++;
          }
          int api = 0;
          int ncar = 0;
          String linea;
          // Splits on LF and skips CR bytes without counting them; api is where the current line
          // starts and ncar its length without CRs, so CRLF lines come out clean.
          for (int i = 0; i < lon; i++) {
            if (Inf[i] == 13)
              continue;
            if (Inf[i] == 10) {
              linea = new String(Inf, api, ncar);
              api = i+1;
              ncar = 0;
              int sub = linea.indexOf("=");
              // Lines with no '=' (sub is -1), with '=' before index 5, or with nothing after it
              // are ignored; e.g. mail.smtp.host=x is kept, while port=25 is dropped because sub
              // is 4.
              if ( (sub < 5) || (sub == (linea.length()-1)) )
                continue;
              String prop = linea.substring(0,sub);
              String val = linea.substring(sub+1);
              propiedades.setProperty(prop, val);
            } else
              ncar++;
          }
          // Cleared after loading, so Enviar passes a null host to connect.
          ser = null;
        } else {
          // Otherwise ser is host or host:port; e.g. mailhost:587 gives host mailhost and port
          // 587, while a trailing colon leaves ser whole and sets no port.
          int sub = ser.indexOf(":");
          puerto = null;
          if ( (sub != -1) && (sub != (ser.length()-1)) ) {
            puerto = ser.substring(sub+1);
            ser = ser.substring(0, sub);
          }
          propiedades.put("mail.smtp.host", ser);
          if (puerto != null)
            propiedades.put("mail.smtp.port", puerto);
          // Authentication is turned on whenever a password was found, matching the authenticated
          // connect path in Enviar.
          if (pass != null) {
            propiedades.put("mail.smtp.auth", "true");
          }
        }
      }
      // Shared by the message and the transport built in Enviar.
      sesion = Session.getInstance(propiedades, null);
      return;
    }
    reg = false;
  }

  /**
   * With a list file n, each non-empty line becomes a recipient and d is ignored; otherwise d is
   * the only recipient. Returns false when the file cannot be opened or d is null.
   */
  private boolean Destino(String d, String n) {
    if (n != null) {
      Vector v = new Vector();
      FileInputStream f;
      try { f = new FileInputStream(n);
      } catch (FileNotFoundException io) {
        return false;
      }
      byte[] b;
      // i is the length of the line being collected in this buffer.
      b = new byte[2048];
      int i = 0;
      cds = 0;
      try {
        int c;
        while ((c = f.read()) != -1) {
          b[i] = (byte) c;
          // Any CR or LF ends a line, and zero-length lines are not added, so CRLF pairs and blank
          // lines produce no entries.
          if (b[i] == 13 || b[i] == 10) {          // CR LF, LF o CR solo
            if (i > 0) {
              v.add(new String(b, 0, i));
              cds++;
            }
            i = 0;
          } else
            i++;
        }
        if (i > 0) {                               // Ultimo renglon sin fin de linea
          v.add(new String(b, 0, i));
          cds++;
        }
      } catch (IOException e) {}
      try { f.close(); } catch (IOException e) {}
      dst = new String[cds];
      for (i = 0; i < cds; i++)
        dst[i] = (String) v.get(i);
      return true;
    }
    // With d null, dst still holds one null entry and cds is 1, but false is returned.
    cds = 1;
    dst = new String[cds];
    dst[0] = d;
    if (d == null)
      return false;
    return true;
  }

  /**
   * Returns reg, which is true when setup succeeded.
   */
  public boolean Error() {
    return reg;
  }

  /**
   * The dialog is modal, so reg is read only after Aceptar, Cancelar or a window close has set it.
   */
  private boolean LeerDatos() {
    new Dialogo(PAN, ParmSis.SacarIdioma());
    return reg;
  }

  /**
   * Renders the report in the format chosen by tpc and stores the results in nom, adn, txa, vnom
   * and varc for Enviar. Returns false on any rendering or file error, after the failing step has
   * shown its message.
   */
  public boolean Reporte(int tpc, byte[] Buf, byte[] InfF, int[] ApPag,
               boolean[] pags, int TotPag, int[] NumIMAE, int TotIma,
               byte[] InfImp, Pantalla PS, Color[] TColor)
  {
    // Bits are tested in ascending order and the last one set wins; e.g. tpc = 33 (1|32) selects
    // PDF (6). With none of bits 1 to 32 set, a text attachment (1) is made. Bit 64 only affects
    // Enviar.
    OpEA = tpc;
    ArchAdj = 1;
    if ( (tpc&1)!=0 )
      ArchAdj = 3;
    if ( (tpc&2)!=0 )
      ArchAdj = 1;
    if ( (tpc&4)!=0 )
      ArchAdj = 2;
    if ( (tpc&8)!=0 )
      ArchAdj = 4;
    if ( (tpc&16)!=0 )
      ArchAdj = 5;
    if ( (tpc&32)!=0 )
      ArchAdj = 6;
    // The default name is six bytes of Buf from index 1 followed by year, month and day, with
    // month and day zero-padded to two digits (month 3 becomes 03).
    if (nom == null) {                // Generar nombre de archivo
      Calendar FH = Calendar.getInstance();
      int axo = FH.get(Calendar.YEAR);
      int mes = FH.get(Calendar.MONTH) + 1;
      int dia = FH.get(Calendar.DATE);
      nom = new String(Buf, 1, 6);
      nom = nom.concat(new String(Integer.toString(axo)));
      if (mes < 10)
        nom = nom.concat("0");
      nom = nom.concat(new String(Integer.toString(mes)));
      if (dia < 10)
        nom = nom.concat("0");
      nom = nom.concat(new String(Integer.toString(dia)));
    }
    // HTML (3) and images (5) get no extension here; GenIma strips any extension and adds its own.
    if (ArchAdj == 1)
      nom = nom.concat(".TXT");
    if (ArchAdj == 2)
      nom = nom.concat(".RTF");
    if (ArchAdj == 4)
      nom = nom.concat(".SLC");
    if (ArchAdj == 6)
      nom = nom.concat(".PDF");
    File s = null;
    // True for types 1, 2, 4 and 6, which write to a temporary file whose path goes in adn. HTML
    // goes into the body and images into their own files.
    if ( (ArchAdj != 3) && (ArchAdj != 5) || (ArchAdj == 6) ) {
      try { s = File.createTempFile("TMP", ".tmp");
      } catch (IOException io) {
        Error(io.getMessage());
        return false;
      }
      adn = s.getAbsolutePath();
      s.deleteOnExit();
    }
    // The form type writes the raw inputs itself and needs no IDC.
    if (ArchAdj == 4)
      if (FormaCLS(s, Buf, InfF, ApPag, pags, TotPag, NumIMAE, TotIma, InfImp, PS, TColor))
        return true;
      else
        return false;
    // Each case below reads paper, margin, font, page and image fields from this IDC.
    IDC idc = new IDC(Buf, InfF, ApPag, pags, TotPag, NumIMAE, TotIma, InfImp, PS, TColor);
    switch (ArchAdj) {
      case 1:           // Es ASCII
        // The same call as case 3 except for the final flag; here the file written to adn is
        // attached, whereas case 3 uses the text returned by Fin.
        ClipASCII ds = new ClipASCII(null, InfImp, idc.FS, idc.Papel,
                   idc.PapelAncho, idc.PapelAlto, idc.MargenAncho,
                   idc.MargenAlto, idc.Marco, idc.Orientacion,
                   true, idc.FS[0].PuntosX, false, adn, false);
        if (ds == null)
          return false;
        if (ds.HayError() > 0) {
          ds = null;
          return false;
        }
        ds.PonFrame(PAN);
        // Pages are loaded through their ApPag offsets, with BrincaHoja between pages but not
        // after the last one; an error flag stops the loop and makes Reporte return false.
        for (int i = 0; i < idc.TotPag; i++) {
          ds.CargaPagina(idc.ApPag[i], -1, -1, 0);
          if (ds.HayError() > 0)
            break;
          if (i < (idc.TotPag-1))
            ds.BrincaHoja();
          if (ds.HayError() > 0)
            break;
        }
        if (ds.HayError() == 0) {
          ds.Fin();
          ds = null;
        } else {
          ds = null;
          return false;
        }
        break;
      case 2:
        // RTF output also takes a Graphics from the screen PS, plus the report images and options.
        Graphics g = PS.getGraphics();
        ClipRTF ds2 = new ClipRTF(null, idc.InfImp, idc.FS, idc.Papel,
                   idc.PapelAncho, idc.PapelAlto,
                   idc.MargenAncho, idc.MargenAlto, idc.Marco, idc.Orientacion,
                   true, idc.FS[0].PuntosX, false,
                   adn, g, idc.Ima, idc.Opciones);
        if (ds2 == null)
          return false;
        if (ds2.HayError() > 0) {
          ds2 = null;
          return false;
        }
        ds2.PonFrame(PAN);
        for (int i = 0; i < idc.TotPag; i++) {
          ds2.CargaPagina(idc.ApPag[i], -1, -1, 0);
          if (ds2.HayError() > 0)
            break;
          if (i < (idc.TotPag-1))
            ds2.BrincaHoja();
          if (ds2.HayError() > 0)
            break;
        }
        if (ds2.HayError() == 0) {
          ds2.Fin();
          ds2 = null;
        } else {
          ds2 = null;
          return false;
        }
        break;
      case 3:
        ClipASCII ds3 = new ClipASCII(null, idc.InfImp, idc.FS, idc.Papel,
                   idc.PapelAncho, idc.PapelAlto, idc.MargenAncho,
                   idc.MargenAlto, idc.Marco, idc.Orientacion,
                   true, idc.FS[0].PuntosX, false, adn, true);
        if (ds3 == null)
          return false;
        if (ds3.HayError() > 0) {
          ds3 = null;
          return false;
        }
        ds3.PonFrame(PAN);
        for (int i = 0; i < idc.TotPag; i++) {
          ds3.CargaPagina(idc.ApPag[i], -1, -1, 0);
          if (ds3.HayError() > 0)
            break;
          if (i < (idc.TotPag-1))
            ds3.BrincaHoja();
          if (ds3.HayError() > 0)
            break;
        }
        if (ds3.HayError() == 0) {
          // The returned text becomes txa, which Enviar appends to the body; adn is cleared so no
          // attachment file is added.
          txa = ds3.Fin();
          ds3 = null;
          adn = null;
        } else {
          ds3 = null;
          return false;
        }
        break;
      case 5:
        // Each page becomes an image file listed in varc and vnom, which Enviar attaches one part
        // per page.
        if (!GenIma(idc, nom, false))
          return false;
        break;
      case 6:
        // PDF pages are first rendered to PNG files, then combined into the temporary file adn.
        if (!GenIma(idc, nom, true))
          return false;
        if (!PDF(idc, adn))
          return false;
        break;
    }
    return true;
  }

  /**
   * Returns 0 on success, and 2 for a rejected or invalid address when bit 64 of OpEA is set. Any
   * other failure shows a dialog and returns 1 when PAN.TEM is null or its ErrCorreo is set,
   * otherwise 0.
   */
  public int Enviar() {
    try {
      Message msg = new MimeMessage(sesion);
      InternetAddress Ifte = new InternetAddress(fte);
      msg.setFrom(Ifte);
      InternetAddress[] Idst = new InternetAddress[cds];
      for (int i = 0; i < cds; i++)
        Idst[i] = new InternetAddress(dst[i]);
      msg.setRecipients(Message.RecipientType.TO, Idst);
      msg.setSubject(tit);
      // HTML output with no extra file is sent as a single text/html body of txt followed by txa;
      // every other case builds a multipart.
      if ( (ArchAdj == 3) && (arc == null) )
        msg.setContent(txt+txa, "text/html");
      else {
        BodyPart mB = new MimeBodyPart();
        // txa is set only on the HTML path; when an extra file forces a multipart, the HTML text
        // goes into this plain text part.
        if (txa == null)
          mB.setText(txt);
        else
          mB.setText(txt+txa);
        Multipart mp = new MimeMultipart();
        mp.addBodyPart(mB);
        DataSource source;
        if (adn != null) {
          mB = new MimeBodyPart();
          source = new FileDataSource(adn);
          mB.setDataHandler(new DataHandler(source));
          mB.setFileName(nom);
          mp.addBodyPart(mB);
        }
        if (arc != null) {
          mB = new MimeBodyPart();
          source = new FileDataSource(arc);
          mB.setDataHandler(new DataHandler(source));
          // The extra file is named nom only when no generated attachment already uses that name;
          // with an RTF attachment, for example, it keeps its own file name.
          if ( (adn == null) && (vnom == null) )
            mB.setFileName(nom);
          else {
            File FA = new File(arc);
            mB.setFileName(FA.getName());
          }
          mp.addBodyPart(mB);
        }
        // Image parts are added only for type 5; PDF mode also fills vnom, but only the PDF in adn
        // is attached.
        if ( (vnom != null) && (ArchAdj == 5) ) {
          for (int nima = 0; nima < vnom.length; nima++) {
            mB = new MimeBodyPart();
            source = new FileDataSource(varc[nima]);
            mB.setDataHandler(new DataHandler(source));
            mB.setFileName(vnom[nima]);
            mp.addBodyPart(mB);
          }
        }
        msg.setContent(mp);
      }
      // Without a password, the static Transport.send uses the session properties; with one, an
      // explicit SMTP connect logs in with the sender address as user name.
      if (pass == null)
        Transport.send(msg);
      else {
        SMTPTransport t = (SMTPTransport) sesion.getTransport("smtp");
        t.connect(ser, fte, pass);
        t.sendMessage(msg, msg.getAllRecipients());
        t.close();
      }
    } catch (MessagingException me) {
      System.out.println(me.getMessage());
      // Bit 64 makes address errors return 2 quietly instead of showing the dialog.
      if ( (me instanceof AddressException) &&
           ((OpEA&64) != 0) )
        return 2;
      if (me instanceof SendFailedException) {
        // A rejected recipient arrives as a SendFailedException chained to an
        // SMTPAddressFailedException.
        Exception EE = me.getNextException();
        if ( (EE != null) && (EE instanceof SMTPAddressFailedException) &&
             ((OpEA&64) != 0) )
          return 2;
      }
      String te = me.toString();
      int lon = te.length();
      String[] tex = new String[2];
      int i;
      // Splits the error text into two dialog lines at the first space, colon, dot or control
      // character at or after its middle; e.g. a 40-character text splits at the first such
      // character from index 20, or at its end if there is none.
      for (i = lon/2; i < lon; i++) {
        if ( (te.charAt(i) == ' ') || (te.charAt(i) == ':') || (te.charAt(i) == '.') )
          break;
        if (te.charAt(i) < ' ')
          break;
      }
      tex[0] = te.substring(0, i);
      tex[1] = te.substring(i);
      String tt;
      String[] tq = new String[4];
      if (ParmSis.SacarIdioma()) {
        tt = new String("Error al enviar correo");
        tq[0] = new String("No se pudo enviar el correo - Error en el mensaje.");
        tq[1] = new String("Favor de revisar que todos los parámetros estén correctos.");
        tq[2] = tex[0];
        tq[3] = tex[1];
      } else {
        tt = new String("Error sending E-Mail");
        tq[0] = new String("The message could not be sent - Error delevering the mail.");
        tq[1] = new String("Please ensure that all the parameters are correct.");
        tq[2] = tex[0];
        tq[3] = tex[1];
      }
      new Dialogo(PAN, tt, true, tq);
      // The closing error dialog also sets reg to false through DlgEventos; the value returned
      // here depends only on PAN.TEM.
      if ( (PAN.TEM == null) || (PAN.TEM.par.ErrCorreo) )
        return 1;
      return 0;
    }
    return 0;
  }

  private int PasaXY(byte[] Inf, int Pos) {
    return ( Inf[Pos] * 10000 ) + ( Inf[Pos+1] * 100 ) + Inf[Pos+2];
  }

  /**
   * Writes the report to FS as a tagged byte stream: tag 1, then 42 bytes of Buf; tag 2, then 51
   * bytes per count in Buf[33] of InfF; tag 3 with the page entries; tag 4 with InfImp; tag 5,
   * then tag 6 per image; tag 7 with five font names; optional tag 9 with colours; tag 8 to end.
   * Tag order and field widths define the format.
   */
  private boolean FormaCLS(File FS, byte[] Buf, byte[] InfF, int[] ApPag,
               boolean[] pags, int TotPag, int[] NumIMAE,
               int TotIma, byte[] InfImp, Pantalla PS,
               Color[] TColor) {
    try { ArcCor = new FileOutputStream(FS);
    } catch (FileNotFoundException err) {
      Error(err.getMessage());
      return false;
    }
    HayErrAC = false;
    byte[] aux = new byte[6];
    aux[0] = 1;
    EscAC(aux, 1);
    EscAC(Buf, 42);
    aux[0] = 2;
    EscAC(aux, 1);
    EscAC(InfF, 51*Buf[33]);
    aux[0] = 3;
    EscAC(aux, 1);
    // Each page entry is 5 bytes: the ApPag offset in PasaI4 form, then 1 if the page is flagged
    // in pags or 0 otherwise.
    for (int i = 0; i < TotPag; i++) {
      PasaI4(ApPag[i], aux);
      aux[4] = 0;
      if (pags[i])
        aux[4] = 1;
      EscAC(aux, 5);
    }
    aux[0] = 4;
    EscAC(aux, 1);
    // Written in 1024-byte chunks; e.g. 2500 bytes go out as 1024, 1024 and 452.
    int totinf = InfImp.length;
    int i = 0;
    int nce;
    while (totinf > 0) {
      nce = 1024;
      if (nce > totinf)
        nce = totinf;
      EscAC(InfImp, i, nce);
      i += nce;
      totinf -= nce;
    }
    aux[0] = 5;
    EscAC(aux, 1);
    for (int j = 0; j < TotIma; j++) {
      aux[0] = 6;
      EscAC(aux, 1);
      // Each image is its tag, a 4-byte PasaI4 length, then the data taken from the PS image table
      // through NumIMAE.
      int LonIMA = PS.Vima[NumIMAE[j]].LonIMAE();
      PasaI4(LonIMA, aux);
      EscAC(aux, 4);
      byte[] InfIMA = PS.Vima[NumIMAE[j]].InfIMAE();
      i = 0;
      while (LonIMA > 0) {
        nce = 1024;
        if (nce > LonIMA)
          nce = LonIMA;
        EscAC(InfIMA, i, nce);
        i += nce;
        LonIMA -= nce;
      }
    }
    aux[0] = 7;
    EscAC(aux, 1);
    for (int j = 0; j < 5; j++) {
      // Each of the five printer font names is written as a one-byte length followed by its bytes
      // in the platform default charset.
      String NF = ParmSis.SacarFontImp(j+1);
      byte[] BNF = NF.getBytes();
      aux[0] = (byte) BNF.length;
      EscAC(aux, 1);
      EscAC(BNF, BNF.length);
    }
    if (TColor != null) {
      aux[0] = 9;
      aux[1] = (byte) TColor.length;
      EscAC(aux, 2);
      for (i = 0; i < TColor.length; i++) {
        // Each channel from 0 to 255 is split into hundreds and remainder; e.g. red 200 is stored
        // as 2, 0 and green 75 as 0, 75.
        aux[0] = (byte) (TColor[i].getRed()/100);
        aux[1] = (byte) (TColor[i].getRed()%100);
        aux[2] = (byte) (TColor[i].getGreen()/100);
        aux[3] = (byte) (TColor[i].getGreen()%100);
        aux[4] = (byte) (TColor[i].getBlue()/100);
        aux[5] = (byte) (TColor[i].getBlue()%100);
        EscAC(aux, 6);
      }
    }
    aux[0] = 8;
    EscAC(aux, 1);
    // A close error is reported here; write errors were already shown by EscAC and only affect the
    // return value.
    try {
      ArcCor.close();
    } catch (IOException err) {
      Error(err.getMessage());
      return false;
    }
    if (HayErrAC)
      return false;
    return true;
  }

  /**
   * Writes the first ncar bytes unless an earlier write failed; the first failure shows a dialog
   * and sets HayErrAC, so the rest of the stream is skipped.
   */
  private void EscAC(byte[] Inf, int ncar) {
    if (HayErrAC)
      return;
    try {
      ArcCor.write(Inf, 0, ncar);
    } catch (IOException err) {
      Error(err.getMessage());
      HayErrAC = true;
    }
  }

  /**
   * Same as the two-argument form, but writes ncar bytes starting at pos.
   */
  private void EscAC(byte[] Inf, int pos, int ncar) {
    if (HayErrAC)
      return;
    try {
      ArcCor.write(Inf, pos, ncar);
    } catch (IOException err) {
      Error(err.getMessage());
      HayErrAC = true;
    }
  }

  /**
   * Encodes i as four base-100 digits, most significant first; e.g. 1234567 gives high 123 and low
   * 4567, stored as 1, 23, 45, 67.
   */
  private void PasaI4(int i, byte[] aux) {
    int high = i/10000;
    int low = i%10000;
    aux[0] = (byte) (high/100);
    aux[1] = (byte) (high%100);
    aux[2] = (byte) (low/100);
    aux[3] = (byte) (low%100);
  }

  /**
   * Shows let in a modal error dialog over PAN; this class reports errors this way instead of
   * throwing them.
   */
  private void Error(String let) {
    JOptionPane.showMessageDialog(PAN, let, "Error en Correo", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Modal dialogs owned by the frame: one shows lines of text, the other captures the sender and
   * SMTP server and sets reg in the enclosing Correo. Both disable the parent while open, and
   * closing either through its window sets reg to false.
   */
  class Dialogo extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    private JFrame sup;
    private JButton[] bt;
    private JTextField[] tx;
    private boolean Idioma;

    /**
     * Message dialog with no buttons, closed through its window; being modal, setVisible blocks
     * until then. It is centred on sup, and its width is the longest line's pixel width plus 50.
     */
    Dialogo(JFrame sup, String Titulo, boolean modal, String[] et) {
      super(sup, Titulo, modal);
      super.setResizable(false);
      this.sup = sup;
      sup.setEnabled(false);
      int dw = sup.getBounds().width;
      int dh = sup.getBounds().height;
      int h = 0;
      int w = 0;
      getContentPane().setLayout(null);
      Label[] lb = new Label[et.length];
      FontMetrics fm = getFontMetrics(getFont());
      Insets xy = getInsets();
      int t = 0;
      // Each line adds 10 pixels of spacing plus the font height, except the last, whose height is
      // covered by the 50 added after the loop.
      for (int i = 0; i < et.length; i++) {
        lb[i] = new Label(et[i]);
        getContentPane().add(lb[i]);
        t = 40 + fm.stringWidth(et[i]);
        if (t > w)
          w = t;
        h += 5;
        lb[i].setBounds(xy.right+5, xy.top+5+h, t, fm.getHeight());
        if (i < (et.length-1) )
          h += fm.getHeight();
        h += 5;
      }
      h += 50;
      w += 10;
      setBounds(sup.getX()+(dw-w)/2, sup.getY()+(dh-h)/2, w, h);
      setFocusable(true);
      addWindowListener(new DlgEventos());
      setVisible(true);
    }

    /**
     * Capture dialog: values already known are filled in and disabled, so only missing ones can be
     * typed.
     */
    Dialogo(JFrame sup, boolean Idioma) {
      super(sup, "", true);
      super.setResizable(false);
      this.sup = sup;
      this.Idioma = Idioma;
      sup.setEnabled(false);
      String[] et = new String[3];
      JLabel[] lb = new JLabel[2];
      bt = new JButton[2];
      tx = new JTextField[2];
      if (Idioma) {
        et[0] = new String("Capturar correo de envio y servidor SMTP");
        et[1] = new String("Dirección de correo del enviador");
        et[2] = new String("Servicio servidor SMTP");
      } else {
        et[0] = new String("Capture invoice mail SMTP host server");
        et[1] = new String("E-Mail sender address");
        et[2] = new String("SMTP host server service");
      }
      setTitle(et[0]);
      int dw = sup.getBounds().width;
      int dh = sup.getBounds().height;
      int w = 350;
      int h = 200;
      getContentPane().setLayout(null);
      setBounds(sup.getX()+(dw-w)/2, sup.getY()+(dh-h)/2, w, h);
      Font fn = getFont();
      FontMetrics fm = getFontMetrics(fn);
      int ht = fm.getAscent()+fm.getDescent();
      int y = ht;
      lb[0] = new JLabel(et[1]);
      getContentPane().add(lb[0]);
      lb[0].setBounds(10, y, w-25, ht);
      y += ht+5;
      tx[0] = new JTextField(30);
      getContentPane().add(tx[0]);
      tx[0].setBounds(10, y, w-25, ht+6);
      y += ht+11;
      lb[1] = new JLabel(et[2]);
      getContentPane().add(lb[1]);
      lb[1].setBounds(10, y, w-25, ht);
      y += ht+5;
      tx[1] = new JTextField(30);
      getContentPane().add(tx[1]);
      tx[1].setBounds(10, y, w-25, ht+6);
      y += ht+18;
      bt[0] = new JButton("Aceptar");
      bt[1] = new JButton("Cancelar");
      bt[0].addActionListener(this);
      bt[1].addActionListener(this);
      getContentPane().add(bt[0]);
      getContentPane().add(bt[1]);
      int wb = 90;
      // Centres two 90-pixel buttons 20 pixels apart within the 350-pixel width: x =
      // (350-180-20)/2 = 75.
      int x = ((w-(2*wb))-20)/2;
      bt[0].setBounds(x, y, wb, ht+12);
      bt[1].setBounds(x+20+wb, y, wb, ht+12);
      setFocusable(true);
      addWindowListener(new DlgEventos());
      if (fte != null) {
        tx[0].setText(fte);
        tx[0].setEnabled(false);
      }
      if (ser != null) {
        tx[1].setText(ser);
        tx[1].setEnabled(false);
      }
      // Blocks here because the dialog is modal, so LeerDatos reads reg only after a button press
      // or a close.
      setVisible(true);
    }

    /**
     * Copies the typed values into fte, ser and ParmSis, then requires both to be non-empty and
     * not start with a space. On failure a message is shown and this dialog stays open for
     * correction.
     */
    private void Aceptar() {
      if (tx[0].isEnabled()) {
        String t = tx[0].getText();
        if (t != null) {
          fte = t;
          ParmSis.Enviador = t;
        }
      }
      if (tx[1].isEnabled()) {
        String t = tx[1].getText();
        if (t != null) {
          ser = t;
          ParmSis.Servidor = t;
        }
      }
      boolean r = false;
      if ( (fte == null) || (ser == null) )
        r = true;
      else {
        if (fte != null) {
          int l = fte.length();
          if (l == 0)
            r = true;
          else {
            byte[] b = fte.getBytes();
            if (b[0] == 32)
              r = true;
          }
        }
        if (ser != null) {
          int l = ser.length();
          if (l == 0)
            r = true;
          else {
            byte[] b = ser.getBytes();
            if (b[0] == 32)
              r = true;
          }
        }
      }
      if (r) {
        String tt;
        String[] tq = new String[2];
        if (Idioma) {
          tt = new String("Error en correo");
          tq[0] = new String("Falta información para enviar el correo correctamente.");
          tq[1] = new String("Favor de dar el correo origen así como el el servidor SMTP.");
        } else {
          tt = new String("E-Mail error");
          tq[0] = new String("Information is missing to correctly send the e-mail.");
          tq[1] = new String("Please provide the sender´s e-mail address and the SMTP host service.");
        }
        // Disabled while the message shows; the message dialog is modal, so setEnabled(true) runs
        // only after it closes.
        setEnabled(false);
        new Dialogo(PAN, tt, true, tq);
        setEnabled(true);
        return;
      }
      reg = true;
      sup.setEnabled(true);
      dispose();
    }

    /**
     * Leaves reg false, so the constructor ends with setup failed.
     */
    private void Cancelar() {
      reg = false;
      sup.setEnabled(true);
      dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      Object ob = e.getSource();
      if (ob == bt[0]) Aceptar();
      if (ob == bt[1]) Cancelar();
    }

    /**
     * Closing through the window frame counts as cancelling for both kinds of dialog.
     */
    class DlgEventos extends WindowAdapter {

      @Override
      public void windowClosing(WindowEvent e) {
        reg = false;
        sup.setEnabled(true);
        dispose();
      }
    }
  }

  /**
   * Renders each page of idc into a temporary image file, filling varc with paths and vnom with
   * attachment names. PDF mode forces PNG at twice the size. Returns false when a file cannot be
   * written.
   */
  boolean GenIma(IDC idc, String nom, boolean EsPDF) {
    String EXT;
    if (EsPDF)
      EXT = "png";
    else
      EXT = MenuSis.NomIMA[ParmSis.SacarTipoIMA()];
    vnom = new String[idc.TotPag];
    varc = new String[idc.TotPag];
    // Drops the extension Reporte added, e.g. ABC.PDF becomes ABC.
    int sub = nom.indexOf(".");
    if ( (sub != -1) && (sub != (nom.length()-1)) )
      nom = nom.substring(0, sub);
    Iterator writers = ImageIO.getImageWritersByFormatName(EXT);
    ImageWriter writer = (ImageWriter) writers.next();
    if (writer == null)
      return false;
    boolean Extender = false;
    // A defined font among the first ten with Val_I(3) above 1200 or Val_D(8) below 10 turns on
    // 1.5x enlargement.
    for (sub = 0; sub < 10; sub++) {
      if (idc.FS[sub].Definido) {
        if (idc.FS[sub].Val_I(3) > 1200)
          Extender = true;
        if (idc.FS[sub].Val_D(8) < 10)
          Extender = true;
      }
    }
    // Extra canvas is half the paper size for 1.5x and the full size for PDF's 2x; e.g. 600x800
    // paper gives 910x1200 when enlarged and 1210x1600 for PDF.
    int xext = 0;
    int yext = 0;
    if (Extender) {
      xext = idc.PapelAncho/2;
      yext = idc.PapelAlto/2;
    }
    if (EsPDF) {
      xext = idc.PapelAncho;
      yext = idc.PapelAlto;
    }
    for (int npag = 0; npag < idc.TotPag; npag++) {
      BufferedImage bi = new BufferedImage(idc.PapelAncho+10+xext, idc.PapelAlto+yext, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = bi.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, idc.PapelAncho+10+xext, idc.PapelAlto+yext);
      // The 5-pixel shift centres the page within the 10 extra pixels of width; the scale is
      // applied after it, so that margin stays unscaled.
      g.translate(5, 0);
      if (xext > 0) {
        AffineTransform TX = new AffineTransform();
        if (EsPDF)
          TX.setToScale(2, 2);
        else
          TX.setToScale(1.5, 1.5);
        g.transform(TX);
      }
      RenderingHints gh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      gh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      g.setRenderingHints(gh);
      double AvanceY = idc.Marco(g, idc.PapelAlto, idc.PapelAncho);
      idc.Pasar(g, null, npag, AvanceY);
      File f;
      try {
        // The same ImageWriter is reused for every page, pointed at a new stream each time.
        f = File.createTempFile("TMP",  "."+EXT);
        f.deleteOnExit();
        ImageOutputStream ios = ImageIO.createImageOutputStream(f);
        writer.setOutput(ios);
        writer.write(bi);
        ios.close();
      } catch (IOException io) {
        Error(io.getMessage());
        return false;
      }
      varc[npag] = f.getAbsolutePath();
      // Multi-page reports get numbered names, e.g. ABC_1.png and ABC_2.png; a single page is just
      // ABC.png.
      if (idc.TotPag > 1)
        vnom[npag] = nom+"_"+String.valueOf(npag+1)+"."+EXT;
      else
        vnom[npag] = nom+"."+EXT;
    }
    return true;
  }

  /**
   * Places each PNG from varc on its own page and saves the result to NomArcP, which is adn. Pages
   * are 2*PapelAncho+10 by 2*PapelAlto+5 units to fit the PDF-mode images, and drawImage at 0,0
   * uses the image's pixel size, so one pixel maps to one PDF unit.
   */
  private boolean PDF(IDC idc, String NomArcP) {
    PDDocument document = new PDDocument();
    PDRectangle rec = new PDRectangle( (idc.PapelAncho*2)+10, (idc.PapelAlto*2)+5);
    PDPage []blankPage = new PDPage[varc.length];
    PDImageXObject []pdImage = new PDImageXObject[varc.length];
    PDPageContentStream []contents = new PDPageContentStream[varc.length];
    try {
      for (int nima = 0; nima < varc.length; nima++) {
        blankPage[nima] = new PDPage(rec);
        document.addPage(blankPage[nima]);
        pdImage[nima] = PDImageXObject.createFromFile(varc[nima], document);
        pdImage[nima].setInterpolate(true);
        contents[nima] = new PDPageContentStream(document, blankPage[nima]);
        contents[nima].drawImage(pdImage[nima], 0, 0);
        // Each content stream is closed before the next page is built and before the save.
        contents[nima].close();
      }
      document.save(NomArcP);
      document.close();
    } catch (IOException e) {
      // On failure the document is closed, ignoring any second error, before the first error is
      // reported.
      try { document.close(); } catch (IOException x) {}
      Error(e.getMessage());
      return false;
    }
    return true;
  }
}
