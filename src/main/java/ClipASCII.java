import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

//-----------------------------------------------------------------
// ClipASCII - Clase para bajar una secuencia de elementos Display
//             Interpreta la secuencia de salida y los comandos
//             definidos y baja la información a ASCII
//             (a un archivo, al portapapeles o como String)
//
// ---->  Comandos de la secuencia
// 1 - Inicio de página
// 2 - Fin de página
// 5 - Salida de texto
// 7 - Brinco de línea de salida
// 8 - Brinco de letra de salida
//----------------------------------------------------------------
class ClipASCII {
  private byte[] inf;
  private int papW;
  private double avx;
  private boolean archivo;
  private Desplegar dsp;
  private boolean revdest;
  //
  private JFrame FRM; // Para usar si se manda error
  public StringBuffer s;
  private String finl;
  private int error;
  private int li,lf; // Control de líneas a emitir
  private Disco dsk;
  private PortP pop;
  private boolean dStr; // Regresar la información como String en Fin()

  // Constructores --------------------------------------------------
  ClipASCII(Desplegar dsp,byte[] inf, FontSisinf[] fs,int pap,int papW,int papH,
          int marW,int marH,int marco,int orient,boolean archivo,
          double avx, boolean revdest, String arc, boolean dStr)
  {
    this.FRM=dsp;
    this.dsp = dsp;
    this.avx = avx;
    this.papW = papW;
    this.inf = inf;
    this.archivo = archivo;
    this.revdest = revdest;
    this.dStr = dStr; // Regresar la información como String


    // Inicializar completamente el proceso
    error=0;
    // When the text is returned as a String, no file or clipboard is opened.
    if (!dStr) 
    {
      if (archivo) dsk=new Disco(revdest,arc,dsp);
          else pop=new PortP();
      // The Disco or PortP constructor may have set error through rerror.
      if (error!=0) return;
    }     
    s = new StringBuffer(20000);

    byte[] n = new byte[2];
    // finl is CR LF.
    n[0] = 0xd; n[1] = 0xa;
    finl = new String(n,0,2);

  }


//-----------------------------------------------------------------------
  public void PonFrame(JFrame f) { FRM = f; }
//-----------------------------------------------------------------------
  public int HayError() { return error; }
//-----------------------------------------------------------------------
  private void rerror(int err)  /** 1 = Error al abrir archivo  2 = Error al cerrar archivo **/
  {                             /** 3 = Error al escribir archivo                         **/
    error=err;                  /** 4 = Error portapapeles  5 = Error en la secuencia     **/
    new Dialogo(FRM,1,error,archivo);
  }
//-----------------------------------------------------------------------
  public String Fin() {   /** Cerrar el proceso **/

    // Fin and Bajar both drop s, so each object produces output only once.
    if (dStr) {
      String ss =s.toString(); s = null;
      return ss;
    }
    if (dsk!=null) dsk.Bajar();
    if (pop!=null) pop.Bajar();

    return null;
  }

//-----------------------------------------------------------------------
  public void BrincaHoja() {
    // Three line ends separate one page from the next.
    s.append(finl);
    s.append(finl);
    s.append(finl);
  }
 
//-----------------------------------------------------------------------
// Calcula las líneas li..lf que caen entre las posiciones pyi y pyf
  private void PagIniFin(int ap,int pyi,int pyf,int avy) {
    if (pyi==-1) { li=0; lf=65000; return; }
    double av=0;
    double ai=avy+pyi,af=avy+pyf;
    int a=ap;
    boolean f=false;
    int nl=0;
    int op,n;
    double v;
    lf=li=-1;
    do {
      op=inf[a++];
      switch(op) {
        // If the page ends while the range is still open, the range closes at the current line
        // count.
        case 0x2: if (li!=-1) lf=nl; return;   // El rango pasa del fin de la pagina
        case 0x8: break;
        case 0x3: a++; break;
        case 0x4: a++; break;
        // Text is a 3-byte position and an option byte, then a length byte and that many
        // characters.
        case 0x5: a+=4; n=inf[a++]; a+=n; break;
        case 0x6: a+=4; break;
        case 0x7: v= PasaXY(inf,a)/100.0;
                  if (li==-1 && av+v>=ai) li=nl;
                  if (av+v>=af) { lf=nl; return; }
                  av+=v; nl++; a+=3; break;
        case 0x9: a+=13; break;
        case 0xa: a++; break;
        case 0xb: n=inf[a++]; a+=n*4; break;
        case 0xc: a+=4; break;
        case 0x14: case 0x15: case 0x17: case 0x18: case 0x19: case 0x1b:
          a+=10; break;
        case 0x16: a+=13; break;
        default: f=true; break;
      }
    } while(!f);
  }

//-----------------------------------------------------------------------
  public void CargaPagina(int ap,int pyi, int pyf,int avy) {
    int op,n;
    int ca=1;
    int OpX,OpY,OpT,i,c;
    double vp=0;
    int nl;
    double px=0,pxx;
    byte linea[]=new byte[2048];
    for(i=0;i<2048;i++) linea[i]=0x20; // Espacios
    // A page must start with command 1, otherwise nothing is written.
    if (inf[ap++]!=1) return;
    boolean f=false;
    PagIniFin(ap,pyi,pyf,avy);  // Sacar posiciones de renglones
    boolean UsarPos=true;
    nl=0;
    do {
      op=inf[ap++];
      switch(op) {
      case 0x2: if (ca>2048) ca=2048;
                String pend=new String(linea,0,ca);   // Renglón pendiente al final de la página
                if (nl>=li && nl<=lf && pend.trim().length()>0) {
                  s.append(pend);
                  s.append(finl);
                }
                BrincaHoja(); f=true; break;
      case 0x3: ap++; break;
      case 0x4: ap++; break;
      case 0x5:
               // After command 8 the text continues from the running px instead of its own X.
               if (UsarPos) px=PasaXY(inf,ap)/100.0;
               ap+=3;
               UsarPos=true;
               // Only the low 6 bits are used. OpX 1 ends the text at px, 3 centres it on px, and
               // 5 centres it on the paper width.
               OpT=inf[ap++]; OpT&=0x3f;
               OpX=OpT%16; OpY=OpT/16;
               n=inf[ap++];
               pxx=avx*n;
               switch (OpX) {
                 case 1: px-=pxx; break;
                 case 3: px-=pxx/2; break;
                 case 5: px=(papW-pxx)/2.0; break;
               }
               // The column is px/avx, for example px 120 and avx 6 give column 20. Negative
               // columns become 0.
               c=(int)(px/avx);
               if (c<0) c=0;
               // Characters past column 2047 are dropped.
               for(i=0;i<n;i++) if (c+i<2048) linea[c+i]=inf[ap+i];
               ap+=n;
               if (c+n>ca) ca=c+n;
               px+=pxx;
               break;
      case 0x6: ap+=4; break;
      case 0x7: ap+=3;
                if (nl>=li && nl<=lf) {
                  if (ca>2048) ca=2048;
                  s.append(new String(linea,0,ca));
                  s.append(finl);
                }
                // ca goes back to 1, so a line with no text is written as one space.
                px=0.0; ca=1; nl++;
                for(i=0;i<2048;i++) linea[i]=0x20;
                break;
      // px moves by one unit, not by one column.
      case 0x8: UsarPos=false; px+=1.0; break; // Avanzar un carácter
      case 0x9: ap+=13; break;
      case 0xa: ap++; break;
      case 0xb: n=inf[ap++]; ap+=n*4; break;
      case 0xc: ap+=4; break;
      case 0x14: case 0x15: case 0x17: case 0x18: case 0x19: case 0x1b:
        ap+=10; break;
      case 0x16: ap+=13; break;
      default:  rerror(5); f=true; break;
      }
    } while(!f);
  }
//-----------------------------------------------------------------------
  private int PasaXY(byte[] Inf,int Pos)
  {
    int x;

    // Three base-100 digits, for example 1, 23, 45 give 12345, which callers divide by 100 to get
    // 123.45.
    x=Inf[Pos]*10000+(Inf[Pos+1]*100)+Inf[Pos+2];
    return x;
  }
//-----------------------------------------------------------------------
//     Bajar a disco - Componente asociada
//
//-----------------------------------------------------------------------
  class Disco { // Invoca diálogo de salva si REV es TRUE
      FileOutputStream fos; 
      byte[] sl;
      Disco(boolean rev,String arc,Desplegar dsp) {  // Abrir archivo
        // If the save dialog is not approved, arc keeps the name passed in.
        if (rev) {
          JFileChooser chooser = new JFileChooser();
          int returnVal=chooser.showSaveDialog(dsp);
          dsp.toFront();
          if(returnVal == JFileChooser.APPROVE_OPTION)
             arc=(chooser.getSelectedFile().getAbsolutePath());
        }
        try { fos = new FileOutputStream(arc); }
        catch ( FileNotFoundException err ) { rerror(1); }
      }
      public void Bajar() {
        sl=s.toString().getBytes();
        try {
          fos.write(sl,0,sl.length);
        } catch(IOException err) {
          rerror(3);
        }
        sl=null; s=null; 
        try {
          fos.close();
        } catch(IOException e) { rerror(2); }
      }
  }
//-----------------------------------------------------------------------
//     Envío al portapapeles
//
//-----------------------------------------------------------------------
  class PortP {  // Porta papeles
    int l;
    byte[] sl;
    Clipboard cp;
    PortP() { error=0;
      cp=Toolkit.getDefaultToolkit().getSystemClipboard();
      if (cp==null) { rerror(4); return; }
    }
    public void Bajar() { StringSelection ss;
      ss=new StringSelection(s.toString());
      cp.setContents(ss,ss);
      sl=null; s=null;
    }
  }

}
