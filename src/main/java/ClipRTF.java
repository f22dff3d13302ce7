/*
 * Turns a page-description byte stream into RTF text and sends it to a file or, through a native
 * library, to the clipboard. The constructor picks the output, then passes page setup, each
 * defined font and the document header to the RTF builder. CargaPagina walks one page's opcodes
 * and turns each into a builder command. Fin closes the document and hands the whole buffer to the
 * output. The builder queues one line of items in Ope and keeps the previous line's rule segments
 * in LinSup, so rules on neighbouring lines can be joined.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Holds the output object, the builder and three scratch arrays reused by every Comando call; each
 * command reads only its own slots, so the other slots keep values from earlier commands.
 */
class ClipRTF{
/**
 * 0 while nothing has failed, otherwise the last code given to rerror: 1 to 3 file, 5 unknown
 * opcode, 6 to 8 native clipboard, 10 builder command.
 */
private int error;
private byte inf[];
private int intParams[]=new int[20];
private byte  byteParams[]=new byte [400];
private double doubleParams[]=new double[20];
/**
 * First and last page line numbers, set by PagIniFin, that CargaPagina emits.
 */
private int li,lf;
private double avx;
private int papW;
private RTF rtf;private Disco dsk;private PortP pop;
private JFrame FRM;
private boolean archivo;
private IMA Ima[];
private int Opciones;
/**
 * Provided by the ElsRtf library that PortP loads; a false result is reported as error 8.
 */
public native boolean ClipB_RTF (byte []cr);

ClipRTF(Desplegar dsp,byte inf[],FontSisinf fs[],int pap,int papW,int papH,int marW,int marH,int marco,
        int orient,boolean archivo,double avx,boolean rev,String arc,Graphics g,IMA Ima[],int Opciones){
FRM=dsp;
// A failing Disco or PortP sets error through rerror, so the return below stops before the builder
// exists; callers must check HayError before any other call.
error=0;if (archivo)dsk=new Disco(rev,arc,dsp);else pop=new PortP();
if (error!=0)return;
rtf=new RTF((Graphics2D) g);
this.inf=inf;this.avx=avx;this.papW=papW;
this.archivo=archivo;this.Ima=Ima;this.Opciones=Opciones;
// Page setup goes first because CnfPag fixes the sizes and margins that Inic later writes into the
// header.
intParams[0]=papW;intParams[1]=papH;intParams[2]=marW;intParams[3]=marH;
// pap is a 1-based paper number into the builder's size tables; marco is reduced to a 0/1 flag.
intParams[4]=marco>0?1:0;intParams[5]=pap;
if(!rtf.Comando(RTF.CnfPag,intParams,byteParams,doubleParams)){rerror(10);return;}
// Only defined entries are sent, and the builder indexes fonts by call order; i is kept only in
// np.
for(int i=0;i<fs.length;i++)
 if(fs[i].Definido){
  intParams[0]=i;intParams[1]=fs[i].Val_I(4);intParams[2]=fs[i].Val_I(5);intParams[3]=fs[i].Val_I(6);
  doubleParams[0]=fs[i].Val_D(8);doubleParams[1]=fs[i].Val_D(90);
  byteParams=fs[i].Val_S().getBytes();
  if(!rtf.Comando(RTF.DefFont,intParams,byteParams,doubleParams)){rerror(10);return;}}
// Inic writes the font table and reads fonts[0], so it must follow the DefFont calls.
if(!rtf.Comando(RTF.Inic,intParams,byteParams,doubleParams)){rerror(10);return;}}

public void PonFrame(JFrame f){FRM=f;}

public int HayError(){return error;}
/**
 * Keeps only the latest code and shows it at once in a dialog owned by FRM.
 */
private void rerror(int err){error=err;
new Dialogo(FRM,2,error,archivo);}

/**
 * FinDoc closes the outer RTF group; the output object built by the constructor then writes or
 * copies the buffer and drops it, so this ends the object's use.
 */
public void Fin(){
if(!rtf.Comando(RTF.FinDoc,intParams,byteParams,doubleParams)){rerror(10);return;}
if(dsk!=null)dsk.Bajar();if(pop!=null)pop.Bajar();}

/**
 * Starts a new section without parsing any stream.
 */
public void BrincaHoja(){
if (!rtf.Comando(RTF.PaginaNueva,intParams,byteParams,doubleParams))rerror(10);}
  
private void PagIniFin (int ap,int pyi,int pyf,int avy){
int op,n;double v;
int pos=ap;boolean done=false;
if(pyi==-1) {li=0;lf=65000;return;}
double av=0,ai=avy+pyi,af=avy+pyf;pos=ap;done=false;int nl=0;
li=lf=-1;
// Each case skips the same operand bytes CargaPagina reads for that opcode, keeping both walks
// aligned; an unknown opcode ends the scan.
do { op=inf[pos++];
     switch (op){          //==============================FG_XY
        case 0x07:v=PasaXY(inf,pos)/100.;
                  if (li==-1&&av+v>=ai) li=nl;
                  if (av+v>=af){lf=nl;return;}
                  av+=v;nl++; pos+=3; break;
        case 0x05: pos+=4;n=inf[pos++];pos+=n;break;//FG_CAD
        case 0x04: pos+=1;break;//FG_CA
        case 0x03: pos+=1;break;//FG_NF
        case 0x0A: pos+=1;break;//FG_BF
        case 0x06: pos+=4;break;//FG_XYE
        case 0x0B: n=inf[pos++];pos+=n*4;break;//FG_TB
        case 0x0C: pos+=4;break;//FG_XE
        case 0x09: pos+=13;break;//FG_IMA
        case 0x16: pos+=13;   break;
        case 0x17: 
        case 0x18: 
        case 0x1B: 
        case 0x14: 
        case 0x15: case 0x19: pos+=10;      break;//FG_Lin
        // Page end before pyf: the range runs to the last line, but only if its start was found.
        case 0x02: if (li!=-1) lf=nl; return;//FG_FPLS: el rango pasa del fin de la pagina
        case 8:   break;//FG_AIE
        default: done=true;   break;
        }
    } while (!done);
 } // PagIniFin
 


/**
 * Translates one page, which must start with opcode 0x01, otherwise it returns at once. Text uses
 * lines li to lf-1, while positions, line ends and images also include lf. Font and attribute
 * changes apply to every line before lf, so the style in force when the range starts is already
 * set. The walk ends at FG_FPLS, or at an unknown opcode, which records error 5 and closes the
 * document.
 */
public void CargaPagina(int ap,int pyi,int pyf,int avy){
if (inf[ap++]!=0x01){       
   return;}
boolean f=false;int op;PagIniFin(ap,pyi,pyf,avy);
boolean UsarPos=true;double vp=0;int nl=0;
// The first page starts a section without a break; later pages add a page break.
if(!rtf.Comando(RTF.PaginaNueva,intParams,byteParams,doubleParams)){rerror(10);return;}
do {op=inf[ap++];
     switch (op){         
     // Opcode 0x08 just before clears UsarPos, so this run keeps the previously saved x position.
     case 0x05: if (UsarPos){
                  doubleParams[0]=PasaXY(inf,ap)/100.;
                  // A negative position also leaves the previous one in force.
                  if(doubleParams[0]>=0&&nl>=li&&nl<=lf){ 
                  if(!rtf.Comando(RTF.SensibleX,intParams,byteParams,doubleParams)) {rerror(10);return;}}} 
 
                ap+=3;   
                UsarPos=true;    
                // The low nibble of the masked option byte is the justification code passed as
                // intParams[0].
                int OpT=inf[ap++];int n;String Texto;OpT&=0x3F;int OpX=OpT%0x10;int OpY=OpT/0x10;
                // n is the text length; the bytes are decoded with the platform charset and
                // encoded again for the builder.
                n=inf[ap++]; Texto=new String(inf, ap, n); ap+=n;
                intParams[0]=OpX;intParams[1]=n;
                byteParams=Texto.getBytes();
                
                
                if (nl >= li && nl < lf )
                if (!rtf.Comando(RTF.Texto,intParams,byteParams,doubleParams)) {
                  rerror(10);return;}
                 Texto=null;
                  break;//FG_CAD 
    case 0x04:  intParams[0]=inf[ap++];  //FG_CA
                if (nl < lf )
				if(!rtf.Comando(RTF.Atributos,intParams,byteParams,doubleParams)) {
                  rerror(10);return;}
                 break;          
    case 0x03:  intParams[0]=inf[ap++];if (nl < lf )
                 if(!rtf.Comando(RTF.Fuente,intParams,byteParams,doubleParams)){
                    rerror(10);return;}
                 break;
    case 0x0A:
    	ap++; //FG_BF
        break;
    case 0x0B://FG_TB==================================
        n=inf[ap++]; ap+=n*4; break;
    case 0x0C:   //FG_XE
        ap+=4; break;
    case 0x06:   //FG_XYE 
         // FG_XYE stores an offset that the next FG_XY subtracts from its advance and then clears.
         vp=PasaXY(inf,ap)/100.;
         ap+=4;break;
    case 0x07:                  //FG_XY
         // Line end: the advance minus any FG_XYE offset goes to FinLinea when the line is in
         // range, and the line counter moves on either way.
         doubleParams[0]=PasaXY(inf,ap)/100.;ap+=3;
         doubleParams[0]-=vp;
         if (nl >= li && nl <= lf )
          if(!rtf.Comando(RTF.FinLinea,intParams,byteParams,doubleParams)){
                    rerror(10);return;}
         vp=0; nl++;
         break;
    case 0x08:  UsarPos=false; //FG_AIE
                break;
    // Operands: image index, width and height as two base-100 digits each, x and y as triples in
    // hundredths, and a flag byte whose bits 0 and 1 become ia and ir; 13 bytes, the count skipped
    // for lines out of range.
    case 0x09:  if (nl >= li  && nl <= lf ){
             int nm=inf[ap]*100+inf[ap+1]; ap+=2;
             
             // An index outside Ima is reported as error 10 and ends the page.
             if (nm<0 || nm>=Ima.length) {rerror(10);
            		 return;}
            int wd=inf[ap]*100+inf[ap+1]; ap+=2;
            int hd=inf[ap]*100+inf[ap+1]; ap+=2;int xd=(int)(PasaXY(inf,ap)/100.); ap+=3;
            int yd=(int)(PasaXY (inf,ap)/100.); ap+=3;
            boolean ia=false,ir=false;
            if((inf[ap]&1)!=0)ia=true;if((inf[ap]&2)!=0)ir=true; ap+=1;
          
            // Runs before ComandoImagen reads Ima[nm].ImaI.
            Ima[nm].ImprimeIMA(null,0,0,wd,hd,Opciones,ia,ir,false);
            if(!rtf.ComandoImagen(Ima[nm].ImaI,xd,yd,wd,hd,ia,ir))
             {rerror(10);return;}
                       
                 break;}
         ap+=13; //skip the image data of lines outside the range
         break;
 case 0x14: case 0x17: case 0x18: case 0x1B: 
	    	 // Rules are queued for every line, in range or not. Style is the first byte shifted
	    	 // right by 4 for 0x14 and 0x17, by 6 for 0x18 and 0x1B; then come x (first of two
	    	 // triples, the second skipped) and the length, both divided by 100.
	    	 if(op!=0x14&&op!=0x17) intParams[0]=inf[ap]>>6; else intParams[0]=inf[ap]>>4;     
	    	 ap+=1; intParams[1]=PasaXY(inf,ap)/100;ap+=6;
	         intParams[2]=PasaXY(inf,ap)/100;ap+=3;            
	         intParams[3]=1;
	         if(!rtf.Comando(RTF.Linea,intParams,byteParams,doubleParams)) {rerror(10);return;}
	         break;
	     
  case 0x19: case 0x15:
	  
	     // Same layout, queued as Linea2, the kind BajaDatos draws down the line's height.
	     if (op==0x15) 	 intParams[0]=inf[ap]>>4; else  intParams[0]=inf[ap]>>6; 
	     ap++; intParams[1]=PasaXY(inf,ap)/100; ap+=6;
	     intParams[2]=PasaXY(inf,ap)/100;ap+=3;
	     intParams[3]=1;    
	     if (!rtf.Comando(RTF.Linea2,intParams,byteParams,doubleParams)) {rerror(10);return;}
	 	break;
 // Colour goes to slot 4, and the triples, read in the order x, w, y, h, land so the Rectangulo
 // Operacion gets x, y, w, h.
 case 0x16:           intParams[4]=inf[ap]; 
   ap++;intParams[0]=PasaXY(inf,ap)/100;ap+=3;intParams[2]=PasaXY(inf,ap)/100;
   ap+=3;intParams[1]=PasaXY(inf,ap)/100;ap+=3;intParams[3]=PasaXY(inf,ap)/100;
   ap+=3;if(!rtf.Comando(RTF.Rectangulo,intParams,byteParams,doubleParams)) {rerror(10);return;}
   break;
  case 0x02: //FG_FPLS
         // FinPag writes the last queued line.
         if(!rtf.Comando(RTF.FinPag,intParams,byteParams,doubleParams)) {rerror(10);return;}
         f=true; break;
        // An unknown opcode has no known length, so the document is closed and the walk stops.
        default: rerror(5);
                 rtf.Comando(RTF.FinDoc,intParams,byteParams,doubleParams);
                 f=true; break;
        } } while (!f) ; 
} 

// Three base-100 digits starting at Pos
private int PasaXY(byte[] Inf,int  Pos) {
// Example: bytes 1, 2, 3 give 10203, which callers divide by 100 to get 102.03.
return  Inf[Pos]*10000 + Inf[Pos+1]*100+ Inf[Pos+2]; }

/**
 * File output. With rev set, a save dialog may replace arc with the chosen path; cancelling keeps
 * arc. An open failure records error 1.
 */
class Disco{ 
FileOutputStream fos; byte s[]; 
Disco(boolean rev,String arc,Desplegar dsp){
if (rev){final JFileChooser chooser = new JFileChooser();
int returnVal=chooser.showSaveDialog(dsp); dsp.toFront();
if (returnVal== JFileChooser.APPROVE_OPTION) 
 arc=chooser.getSelectedFile().getAbsolutePath();}
try {fos = new FileOutputStream(arc);} 
	catch (FileNotFoundException  err){
		rerror(1);}
}

/**
 * Writes the whole RTF text in the platform charset and drops the builder buffer; after a write
 * failure (3) the close still runs, and a close failure records 2.
 */
public void Bajar(){
	s=rtf.s.toString().getBytes();
	try {fos.write(s,0,s.length);} catch (IOException  err){
		rerror(3);}
	rtf.s=null;s=null; 
	try {fos.close(); } 
	catch(IOException io){
		rerror(2);return;}
	
	}}
/**
 * Clipboard output backed by the ElsRtf library behind ClipB_RTF; a load failure records 6 or 7.
 */
class PortP{
byte s[];
PortP() {error=0;
      try {
      System.loadLibrary("ElsRtf");
      }catch ( SecurityException se ) {rerror(6);}
       catch ( UnsatisfiedLinkError le ) {rerror(7);
       }
     }

public void Bajar(){
s=rtf.s.toString().getBytes();
//Ahora si enviamos al portapapeles
if(!ClipB_RTF(s)){
	rerror(8);}
rtf.s=null;s=null;}


}
/**
 * Builds the RTF text in s. Settings commands update state, drawable items are queued in Ope, and
 * FinLinea or FinPag call BajaDatos to write the queued line. Vertical positions are in twips, 20
 * per point.
 */
class RTF{
public StringBuffer s;
/**
 * Text area size and margins in twips after CnfPag; ma is the 0/1 flag from marco.
 */
private int ww,hh,mw,mh,ma;
private Vector fonts;
private Vector Ope;
/**
 * Vertical position in twips of the next line, back at the top margin on each page.
 */
private double avy;
/**
 * True until the first page starts, so that page gets no page break.
 */
private boolean pv;
/**
 * Index into fonts of the current font, which is the stream number plus one.
 */
private int numf;
private double ptm;
/**
 * atrib holds style bits (1 bold, 2 italic, 4 underline, 8 superscript); pstx and cetx are what
 * SensibleX saved for the next text.
 */
private int atrib,pstx,cetx;
private LinSup lna;
private String finl,fin;
private int psa;
/**
 * pintaf is true while a coloured band is painted across lines; xpf, wpf and cff are its x, width
 * and colour index; ps0 is the ps of the first font.
 */
private boolean pintaf;
private int xpf,wpf,cff;
private double ps0;
private int tab[],ctab,MxT;
private Graphics2D g;
/**
 * Sixteen RGB triples; index i matches RTF colour i+1, since Inicio's colour table starts with an
 * empty auto entry.
 */
int cols[]={
	  0,0,0      ,
	  0,0,128      , 0,128,0      ,0,128,128      ,128,0,0      
    ,128,0,128   ,  128,128,0   ,  192,192,192   ,  128,128,128   
   ,0,0,255     ,   0,255,0    ,   0,255,255     ,  255,0,0      
    ,255,0,255    ,  255,255,0   ,  255,255,255 };
static final int
Err=-1, FinDoc=0, Inic=1, DefFont=2, CnfPag=3, PaginaNueva=5, FinPag=6,
Fuente=10, Atributos=11, SensibleX=12, FinLinea=14;
static final int Texto=20, Linea=21, Linea2=22, Rectangulo=23, Rectangulo2=24;

/**
 * Returns false only for Err; every other code updates state or queues an item and returns true. w
 * and h are paper sizes, indexed by paper number minus one, used to centre the text area when a
 * margin is 0.
 */
public boolean Comando(int op,int Iv[],byte[] Sv,double Dv[]){
int w[]=new int [6],h[]=new int [6];
w[0]=612;w[1]=612;w[2]=612;w[3]=999;w[4]=608;w[5]=534;
h[0]=792;h[1]=1035;h[2]=792;h[3]=792;h[4]=842;h[5]=756;
DfFont f;
switch(op){
case Err: return error(99);
case FinDoc://-----------------
Final();
break;
case Inic://-----------------
f=(DfFont) fonts.get(0);ptm=f.pt;
Inicio();
break;
case DefFont://-----------------
if (fonts.size()==0) { fonts.add(new DfFont(Iv,Sv,Dv));
			f=(DfFont) fonts.get(0);ps0=f.ps;}
fonts.add(new DfFont(Iv,Sv,Dv));break;
case CnfPag://-----------------
ww=Iv[0];
hh=Iv[1];
// Example: paper 1 with width 540 gives (612-540)/2 = 36, which becomes 720 twips below.
mw=Iv[2];if(mw==0)mw=(w[Iv[5]-1]-ww)/2;
mh=Iv[3];if(mh==0)mh=(h[Iv[5]-1]-hh)/2;
ma=Iv[4]&1;
ww*=20;hh*=20;mw*=20;mh*=20;
avy=mh;
break;
case PaginaNueva://-----------------
BrincaHoja(pv?0:1);
if(pv) pv=false;
avy=mh;
break;
case FinPag://-----------------
BajaDatos();
break;
case Fuente://-----------------
// Offset by one because fonts[0] repeats the first defined font.
numf=Iv[0]+1;
f=(DfFont) fonts.get(numf);atrib=f.at;ptm=f.pt;
break;
case Atributos://-----------------
// Only the low four bits are replaced; any other atrib bits from the font stay.
if((Iv[0]&1)!=0) atrib|=1; else atrib&=~1;
if((Iv[0]&2)!=0) atrib|=2; else atrib&=~2;
if((Iv[0]&4)!=0) atrib|=4; else atrib&=~4;
if((Iv[0]&8)!=0) atrib|=8; else atrib&=~8;
break;
case SensibleX://-----------------
pstx=(int)Dv[0];cetx=Iv[0];
break;
case FinLinea://-----------------
// pf is the current position plus the line advance in twips, less the top margin. After writing
// the line, empty lines fill the gap, and a blank run sized to the rest in points (divided by
// 20*1.16) closes it; a gap of 464 twips gives 20 points.
double pf=Dv[0]*20;
pf+=avy; pf-=mh;
BajaDatos();
f=(DfFont) fonts.get(0);	
double pt=f.pt*1.16;
if(avy<pf) { 
	    while(avy+pt*20<pf) BajaDatos();
		
		Texto(0,(int)((pf-avy)/(20*1.16)),f.cf+1,f.cf+1,0,finl);
		
		BajaDatos();}
break;
case Texto://-----------------
// The text keeps the current font, attributes and saved x, so later Fuente or Atributos commands
// do not change it.
Ope.add(new Operacion(Texto,Iv[0],Iv[1],pstx,cetx,numf,atrib,Sv));
break;
case Linea: case Linea2://-----------------
Ope.add(new Operacion(op,Iv[0],numf,Iv[1],Iv[2],Iv[3]));
break;
case Rectangulo://-----------------
Ope.add(new Operacion(op,Iv[0],Iv[1],Iv[2],Iv[3],Iv[4]));
break;
} return true ;}


/**
 * Writes v as little-endian hex of 1, 2 or 4 bytes for b 0, 1 or other. Digits come out lowest
 * first and each pair is swapped into byte order: v 0x0300 with b 1 gives digits 0,0,3,0 and the
 * string 0003.
 */
private String ahex(int v, int b){
int p=0,r;
String rg=new String("0123456789abcdef");
byte t[]=new byte [16], x[],s[];
t=rg.getBytes();
b= (b==0)?2:(b==1)?4:8 ;//Bytes, Words, Dwords
x=new byte [b];s=new byte [b];
do{r=v%16;v=v/16;
  x[p++]=t[r]; 
}while(p<b);
s[0]=  x[1]; s[1]= x[0];
if(b==2) return new String (s);
s[2]=x[3];s[3]=x[2];
if (b==8){ 
s[4]=x[5];s[5]=x[4];
s[6]=x[7];s[7]=x[6]; }
return new String (s);}

/**
 * Gives blue, green, red as hex bytes, the pixel order of a 24-bit bitmap; 0xFF102030 gives
 * 302010.
 */
private String rgb(int v){
int r=(v>>16)&0xFF;
int g=(v>>8)&0xFF;
int b=(v&0xFF);
String s=new String();
s=s+ahex(b,0);s=s+ahex(g,0);s=s+ahex(r,0);
return s;}

/**
 * Embeds the image as a hex-encoded Windows metafile holding one 24-bit bitmap. Width and height
 * are first scaled by 20/15, so 30 becomes 40. Always returns true.
 */
public boolean ComandoImagen(Image im,int xd,int yd,int wd,int hd,boolean ia,boolean ir){
wd=(int)(20*wd/15.);
hd=(int)(20*hd/15.);
// Row size rounded up to a multiple of 4 bytes: width 41 gives 31+984=1015, masked to 992 bits,
// 124 bytes. bti then becomes the total for all rows, and wt the padded row size.
int bti=31+wd*24;
bti&=~(31);
bti>>=3;//bytes in image line
bti*=hd;//total bytes
int wt=bti/hd;//real width in byte*3 - the len
// Record and file sizes in bytes; they are written halved, as counts of 16-bit words.
int ti=68+bti,tm=ti+68;//tamaño item metaffile-actual size in bytes
BufferedImage bi=new BufferedImage(wd,hd,BufferedImage.TYPE_INT_ARGB);
Graphics2D gi=bi.createGraphics();
gi.drawImage(im,0,0,wd,hd,null);
s.append("{\\pict\\picscalex100\\picscaley100\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\wmetafile8");
// Display size in twips, 15 per scaled pixel.
s.append("\\picwgoal");int i=(15*wd);s.append(i);s.append("\\pichgoal");
i=(15*hd);s.append(i);
s.append(fin);
s.append(ahex(1,1));//header
s.append(ahex(9,1));s.append(ahex(0x0300,1));
s.append(ahex(tm/2,2));s.append(ahex(0,1));s.append(ahex(ti/2,2));
s.append(ahex(0,1));
s.append("0400000003010800");
s.append("050000000b0200000000");//fondo blanco
s.append("050000000c02");//brushfigure
s.append(ahex(hd,1));s.append(ahex(wd,1));
s.append("0400000007010400");//fin brush
s.append(ahex(ti/2,2)); s.append("430f2000cc000000");
s.append(ahex(hd,1));s.append(ahex(wd,1));
s.append("00000000");s.append(ahex(hd,1));
s.append(ahex(wd,1));s.append(ahex(0,1));
s.append(ahex(0,1));s.append("28000000");//ImagenColor
s.append(ahex(wd,2));s.append(ahex(hd,2));//ancho alto
s.append("0100180000000000");
s.append(ahex(bti,2));//tamaño real
s.append("c40e0000c40e00000000000000000000");//FootFin-Ahora viene el array
s.append(fin);
int j,k,l=0;
// Rows are written bottom-up, as the bitmap layout needs. A line break is inserted before a text
// line would pass 256 hex characters, and each row is padded with 00 up to wt.
for(j=0;j<hd;j++){
	k=0;
	for(i=0;i<wd;i++){
	    if(l+6>256){
            l=0;
	    	s.append(fin);}
		s.append(rgb(bi.getRGB(i,hd-(j+1))));k+=3;l+=6;}
 
	for(;k<wt;k++){ 
	    if(l+2>256){
            l=0;
	    	s.append(fin);}
		 s.append("00");l+=2;}
	}
s.append(fin);
s.append("0400000007010100030000000000}");
s.append(fin);
bi=null;
return true;}

RTF(Graphics2D g){					  
s=new StringBuffer(20000);fonts=new Vector();pv=true;
Ope=new Vector();lna=new LinSup();
byte n[]=new byte[6];n[0]='\015';n[1]='\012';
n[2]='\\';n[3]='p';n[4]='a';n[5]='r';
finl=new String (n,0,6);
fin=new String (n,0,2);
psa=0;pintaf=false;tab=new int [MxT=300];this.g=g;ctab=0;}

/**
 * Ignores n and always returns false.
 */
private boolean error(int n){
return false;}


/**
 * Writes one line. First come the previous line's stored rules in lna, with bands and joints
 * worked out against this line's queued rules, then a paragraph break. Then this line's rectangles
 * and text are written, while its rules go into lna for the next call. avy advances by the
 * previous line's height times 1.16, and Ope is emptied at the end.
 */
private void BajaDatos(){

boolean haytexto=false,haylineas=false,hayrec=false;

boolean pmh=true;
int  wl=0,xl=0,fl=15,t,i,j;
Operacion op;DfFont f;

//Pasos: 1-Pega Lineas;2-Fondos directo;3-Texto

for(i=0;i<Ope.size();i++) {
	op=(Operacion) Ope.get(i);
	if(op.tipo==Texto)haytexto=true;
	else if(op.tipo==Linea||op.tipo==Linea2)haylineas=true;
	else if(op.tipo==Rectangulo)hayrec=true;
}
// Ahora compara con las LNVs

t=lna.la.size();
// For each stored horizontal rule, every vertical rule of this line adds a copy of itself to lna
// as a lower-half Rectangulo, and the stored rule is shortened by one when it ends at that x. For
// each stored vertical, every horizontal rule here adds the stored vertical to Ope as an
// upper-half Rectangulo2.
for(i=0;i<t;i++)
	switch(lna.Ltp(i)){
	case Linea:
		for(j=0;j<Ope.size();j++){
			op=(Operacion) Ope.get(j);
			if(op.tipo==Linea2) {
				if(lna.Lx(i)+lna.Llg(i)-1==op.x)
				 lna.Rlg(i);
				 lna.Lin(Rectangulo,op.x,op.lg,op.tp,op.nf);}
							}
		break;
	case Linea2:
		for(j=0;j<Ope.size();j++){
			op=(Operacion)Ope.get(j);
			if(op.tipo==Linea){
				if(lna.Lx(i)==op.x+op.lg-1)op.lg--;
				Ope.add(new Operacion(Rectangulo2,lna.Les(i),lna.Lfn(i),lna.Lx(i),
				lna.Llg(i),0));}
		}
		break;
	}

	t=lna.la.size();

// fl is the background colour of the first stored horizontal rule's font; 15 means none, so a
// coloured rule opens a band at that rule's x and width.
fl=15;
for(i=0;i<t;i++)
	if ((lna.Ltp(i)==Linea)){
       xl=lna.Lx(i);wl=lna.Llg(i);
       f=(DfFont) fonts.get(lna.Lfn(i));fl=f.cf;
       break;}
 if (!pintaf&&(fl!=15))
		 {xpf=xl;wpf=wl;}
// After a line without text, the stored verticals decide what is painted. It is the full height
// plus 40 when there are none, when there is a Linea2, or when both half kinds meet with an
// unchanged colour. Otherwise it is the top half for upper joints in an open band, and the lower
// part for lower joints, which also open or close the band. After a text line the full height plus
// 40 is painted.
if (pintaf||(!pintaf &&(fl!=15))){
	if (!lna.haytexto){
		boolean h22=false,h24=false,h23=false;
		for(i=0;i<lna.la.size();i++)
		switch(lna.Ltp(i)){
		case Linea2: h22=true;break;
		case Rectangulo: h23=true; break;
		case Rectangulo2: h24=true;break;
		}
		// Positions go to twips as 1440*value/ps0; with ps0 72 the factor is 20.
		int x=(int)(1440*xpf/ps0),y,w=(int)(1440*wpf/ps0);
		int h;

		if (h23&&h24 &&cff==fl) h22=true;
		
		if(h22) {h24=false;h23=false;}
		if(h22 &&(!pintaf &&(fl!=15))){pintaf=true;cff=fl;}

		if ((!h22 &&!h23 &&!h24)||h22){
			y=0;h=40+(int)lna.h;

		Rectangulo(x,y,w,h,cff==15?fl:cff);}
		else {
			if (h24&&pintaf){y=0;h=(int)(lna.h/2.);
			Rectangulo(x,y,w,h,cff);
			}
			if (h23){cff=fl;
			if(cff==15)pintaf=false;
				     else if (!pintaf) pintaf = true;
				     if(pintaf){
			y=(int)(lna.h/2.);h=60+(int)((lna.h+40.)/2.);
				    Rectangulo(x,y,w,h,cff);
				    }
					 }
		}cff=fl;}
	else{
		int x=(int)(1440*xpf/ps0),y=0,w=(int)(1440*wpf/ps0);
		int h=(int)lna.h+40;
		Rectangulo(x,y,w,h,cff);

	}}
// A stored rule at the band's x and width but in another colour changes the band colour, or ends
// the band when that colour is 15.
if (pintaf){if((xl==xpf)&&(wl==wpf)&&(fl!=cff)){
	              		                 if (fl==15) pintaf=false; else cff=fl;
	}} else
 if(!pmh&&(fl!=15)) pintaf =true;
//Ahora las lineas
if((lna.la.size()>0)){
for(i=0;i<lna.la.size();i++){
int x,y,w,r;
switch(lna.Ltp(i)){
case Linea: 
	x=(int)(1440*lna.Lx(i)/ps0);
	y=(int)(lna.h/2.);w=(int)(1440*lna.Llg(i)/ps0);
   f=(DfFont) fonts.get(lna.Lfn(i));
   Linea('h',x,y,w,f.cl,lna.Les(i));break;
case Linea2:     x=(int)(1440*lna.Lx(i)/ps0);
y=0;
r=(int)(lna.h+40.);
   f=(DfFont) fonts.get(lna.Lfn(i));
   Linea('v',x,y,r,f.cl,lna.Les(i));break;
case Rectangulo: x=(int)(1440*lna.Lx(i)/ps0); 
y=(int)(lna.h/2.);     
f=(DfFont) fonts.get(lna.Lfn(i));
r=(int)((lna.h+40.)/2.);
Linea('v',x,y,r,f.cl,lna.Les(i));break;
case Rectangulo2:    x=(int)(1440*lna.Lx(i)/ps0);
y=0;
r=(int)(lna.h/2.);
f=(DfFont) fonts.get(lna.Lfn(i));
Linea('v',x,y,r,f.cl,lna.Les(i));break;
}} 
// A line that had only rules is closed by a 6-point blank paragraph.
if((!lna.haytexto)) Texto(0,6,pintaf?cff:15,0,0,finl);
}
// The condition reduces to: no text and some stored rules; the blank paragraph above already ended
// with a paragraph mark, so IniPar adds none.
if((!lna.haytexto)&&((lna.haytexto)||(lna.la.size()!=0)))IniPar(2,0,0);else IniPar(1,0,0);	
lna.haytexto=haytexto;
avy+=lna.h*1.16;		
lna.Inicia();
// New line height: 120 twips for rules only, else the current point size in twips.
if (!haytexto&&haylineas) {if (haylineas)  lna.h=120;} 
else lna.h=(int)(ptm*20);
if (Ope.size()==0) return;
// This line's rules are stored, not drawn, so the next call can join them with its own.
if (haylineas) 
for(i=0;i<Ope.size();i++){
	   op=(Operacion) Ope.get(i);
	   if((op.tipo>=Linea) &&(op.tipo<=Rectangulo2))
	lna.Lin(op.tipo,op.x,op.lg,op.tp,op.nf);
}
if (hayrec) 
for(i=0;i<Ope.size();i++){ 
		op=(Operacion) Ope.get(i);
	if(op.tipo==Rectangulo)
	Rectangulo(op.x,op.y,op.w,op.h,op.cp);
}
if (haytexto)
for(i=0;i<Ope.size();i++){
   op=(Operacion) Ope.get(i);
   if (op.tipo==Texto) {
   double tmf=20;
   int x=0;
   if (!(tmf==0)) 
   	    switch(op.js){
   	       case 0: x=(int)(op.px*tmf);PTab(x,1);break;
   	       case 1:  op.tx=QuitaBlancos('D',op.tx);
               x=(int)((op.px+op.tc)*tmf);
               PTab(x,3);break;
		    case 2: op.tx=QuitaBlancos('I',op.tx);
   	  				x=(int)(op.px*tmf);PTab(x,1);break;
   	  		case 3: op.tx=QuitaBlancos('A',op.tx);
   	  				x=(int)((op.px+op.tc)*tmf);PTab(x,2);break;
   	  		case 4: x=(int)(op.px*tmf);PTab(x,0);break;  
	 		case 5: op.tx=QuitaBlancos('A',op.tx);
   	  		x=ww/2;PTab(x,2);break;
			
			}
PosX(x);
// Backslashes are escaped before braces, so the added escapes are not doubled; colour indices get
// one added for the colour table's auto entry.
f=(DfFont) fonts.get(op.nf); Texto(op. nf,(int)f.pt,f.cl+1,f.cf+1,op.at,op.tx.replace("\\","\\\\").replace("{","\\{").replace("}","\\}"));
}
   }
Ope=new Vector();
}

/**
 * 'I' trims leading blanks, 'D' trailing, 'A' both; other codes return the text unchanged. Works
 * on platform-charset bytes: '  ab ' with 'A' gives 'ab'.
 */
private String QuitaBlancos(char ID,String s){
int l=s.length();
byte b[]=s.getBytes();
int i=0,j,k;
if ((ID=='I')||(ID=='A'))
   while (i<l&&b[i]==' ')i++;
   j=0;
   if (i>0) {k=i; while (i<l) b[j++]=b[i++];l-=k;
   }
if ((ID=='D')||(ID=='A')) 
   for (i=l-1;l>0&&b[i]==' ';i--,l--);
return new String(b,0,l);}

/**
 * Writes the header: the font table in list order, the sixteen cols colours after an empty first
 * entry, a Normal style, paper size as text area plus both margins, the margins, and the first
 * section start.
 */
private void Inicio(){
s.append("{\\rtf1\\ansi\\ansicpg1252{\\fonttbl");
for(int i=0;i<fonts.size();i++) {
s.append("{\\f");s.append(i);
s.append("\\fprq2\\fnil\\fcharset0{\\*\\panose }");
	DfFont f=(DfFont) fonts.get(i);s.append(new String(f.nm));
s.append(";}");}
s.append(fin);
s.append("}{\\colortbl;\\red0\\green0\\blue0;\\red0\\green0\\blue128;");
s.append("\\red0\\green128\\blue0;\\red0\\green128\\blue128;\\red128\\green0\\blue0;\\red128");
s.append("\\green0\\blue128;\\red128\\green128\\blue0;\\red192\\green192\\blue192;\\red128\\");
s.append("green128\\blue128;\\red0\\green0\\blue255;\\red0\\green255\\blue0;\\red0\\green255");
s.append("\\blue255;\\red255\\green0\\blue0;\\red255\\green0\\blue255;\\red255\\green255\\blue0;");
s.append("\\red255\\green255\\blue255;}");
s.append(fin);
s.append("{\\stylesheet{\\qj \\li0\\ri0\\widctlpar");
s.append("\\aspalpha\\aspnum\\faauto\\adjustright\\rin0\\lin0\\itap0 \\fs24\\lang3082\\langfe3082");
s.append("\\cgrid\\langnp3082\\langfenp3082 \\snext0 Normal;}{\\*\\cs10 \\additive Default");
s.append(" Paragraph Font;}}");
s.append(fin);
s.append("\\paperw");int t=ww+mw*2;s.append(t);
s.append("\\paperh");t=hh+mh*2;s.append(t);
s.append("\\margl");t=mw;s.append(t);
s.append("\\margr");s.append(t);
s.append("\\margt");t=mh;s.append(t);
s.append("\\margb");s.append(t);
s.append(fin);
BrincaHoja(0);}
	
private void Final(){s.append("}");}
/**
 * 1 starts a section on a new page; 0 starts one without a break.
 */
private void BrincaHoja(int brinca){
if(brinca==1) s.append("\\sbkpage\\sect");
if(brinca==0) s.append("\\sbknone\\sectd");
s.append(fin);}
/**
 * in 0 ends the paragraph only, 1 ends it and resets paragraph settings, 2 resets only. The \pard
 * reset also clears RTF tab stops, so ctab is cleared with it; psa returns to 0 in every case.
 */
private void IniPar(int in,int tp,int js){
psa=0;   
	   if(in!=2) s.append("\\par");
if(in!=0){         
	   s.append("\\pard");
	   if(ctab>0)ctab=0;
       switch(tp){
         case 0: s.append("\\plain");break;
		 }
       switch(js){
         case 0: s.append("\\ql") ;break;
         case 1: s.append("\\qr") ;break;
         case 2: s.append("\\qc") ;break;
         case 3: s.append("\\qj") ;break;
        }}}
 /**
  * Sets a tab stop at pos twips: 2 centred, 3 right, 4 decimal, others left. Once MxT stops exist,
  * further requests are dropped.
  */
 private void PTab(int pos,int tp){
 	if (ctab==MxT) { error(6);return;}//---No +T
	switch(tp){
	case 2: s.append("\\tqc");break;
	case 3: s.append("\\tqr");break;
	case 4: s.append("\\tqdec");break;
	}s.append("\\tx");s.append(pos);s.append(" ");
	tab[ctab]=pos; ctab++;}
private void Tab(){ s.append("\\tab ");}
/**
 * Emits one \tab for each stop past psa up to pos, moving psa along. Example: stops 720, 1440,
 * 2880, psa 800, pos 2880: 720 is passed over, then two tabs reach 2880.
 */
private void PosX(int pos){
if(ctab==0) return;
int i;
for(i=0;i<ctab&&tab[i]<=psa;i++);
while(i<ctab&&tab[i]<=pos){i++;
      Tab();psa=tab[i-1];}}
/**
 * Draws a rule as a shape with a drawing-object fallback. 'h' runs right from px and 'v' runs down
 * from py; es picks the width and dashing, and cl picks a cols colour, set to 0 when out of range.
 */
void Linea(char tp, int px, int py,int lg ,int cl,int es){
if((cl*3)>=cols.length)cl=0;
int pfx=px+lg,pfy=py+lg;//pxfin,pyfin
s.append(fin);
s.append("{\\shp{\\*\\shpinst\\shpfhdr0\\shpbxcolumn\\shpbypara\\shpwr3");
s.append("\\shpleft");s.append(px);
s.append("\\shptop");s.append(py);
switch(tp){
case 'h':
    s.append("\\shpright"); s.append(pfx);
    s.append("\\shpbottom");s.append(py);break;
case 'v':
	s.append("\\shpright");
	s.append(px);
	s.append("\\shpbottom");s.append(pfy);break;}
s.append("{\\sp{\\sn shapeType}{\\sv 20}}");
switch(es){
case 2:s.append("{\\sp{\\sn lineWidth}{\\sv 19050}}");break;
case 3:s.append("{\\sp{\\sn lineWidth}{\\sv 38100}}");
s.append("{\\sp{\\sn lineStyle}{\\sv 1}}");break;
case 4:s.append("{\\sp{\\sn lineDashing}{\\sv 2}}");
s.append("{\\sp{\\sn fLine}{\\sv 1}}");
s.append("{\\sp{\\sn lineEndCapStyle}{\\sv 0}}");break;
}
s.append("}{\\shprslt{ \\*\\do\\dobxcolumn\\dobypara\\dpline");
switch(tp){
case 'h':s.append("\\dpptx");s.append(px);s.append("\\dppty");s.append(py);
s.append("\\dpptx");s.append(pfx);s.append("\\dppty");s.append(py);
s.append("\\dpx");s.append(px);s.append("\\dpy");s.append(py);
s.append("\\dpysize0\\dpxsize");s.append(lg);break;
case 'v':s.append("\\dpptx");s.append(px);s.append("\\dppty");s.append(py);
         s.append("\\dpptx");s.append(px);s.append("\\dppty");s.append(pfy);
         s.append("\\dpx");s.append(px);s.append("\\dpy");s.append(py);
         s.append("\\dpxsize0\\dpysize");s.append(lg);break;}
switch(es){
case 1:s.append("\\dplinew15");break;
case 2:s.append("\\dplinew30");break;
case 3:s.append("\\dplinew60");break;
case 4:s.append("\\dplinew15\\dplinedot");break;}
s.append("\\dplinecor");s.append(cols[cl*3]);
s.append("\\dplinecog");s.append(cols[cl*3+1]);
s.append("\\dplinecob");s.append(cols[cl*3+2]);
s.append("}}}");
s.append(fin);}

/**
 * Writes one formatted run and moves psa by its width. \fs takes half points, so pt 12 gives fs24;
 * colour 0 or 1 and highlight 0 or 16 are left out. Width comes from a Java2D layout of the same
 * name, style and size, in twips minus 20: a 30-point advance adds 580.
 */
void Texto(int nf ,int pt ,int cl,int cf,int at,String tx){
int v;
s.append("{\\f");s.append(nf);
s.append("\\fs");v=pt*2;s.append(v);
if((cl!=0)&&(cl!=1)){s.append( "\\cf" );s.append(cl);}
if((cf!=0)&&(cf!=16)){s.append( "\\highlight" );s.append(cf);}
if( at!=0) {
   if ((at&1)!=0)s.append( "\\b" );
   if ((at&2)!=0)s.append( "\\i" );
   if ((at&4)!=0)s.append( "\\ul" );
   if ((at&8)!=0)s.append( "\\super" );
   if ((at&16)!=0)s.append( "\\sub" );
            }
s.append(" ");s.append(tx);s.append(" }");
DfFont f=(DfFont) fonts.get(nf);
int st;
if ((at&1)!=0&&(at&2)!=0)st=3;
else if ((at&1)!=0)st=1;
else if ((at&2)!=0)st=2;
else st=0;
Font fn= new Font(new String(f.nm),st,pt);
FontRenderContext fc=g.getFontRenderContext();
TextLayout tl=new TextLayout(tx,fn,fc);
float lg=tl.getAdvance();
psa+=(int)(lg*20)-20;
s.append(fin);}
/* Rectangle */   
private void Rectangulo(int x, int y,int w,int h,   int cf){
long colores[]=new long[16];
colores[1]=0x800000;colores[2]=0x8000;colores[3]=0x808000;
colores[4]=0x80;
colores[5]=0x800080;colores[6]=0x8080;colores[7]=0xC0C0C0;
colores[8]=0x808080;
colores[9]=0xFF0000;colores[10]=0xFF00;colores[11]=0xFFFF00;
colores[12]=0xFF;
colores[13]=0xFF00FF;colores[14]=0xFFFF;colores[15]=0xFFFFFF;	
if((cf*3)>=cols.length)cf=0;
s.append("{\\shp{\\*\\shpinst\\shpfhdr0\\shpbxcolumn\\shpbypara\\shpwr3");
s.append("\\shpleft");s.append(x);
s.append("\\shptop");s.append(y);
s.append("\\shpright");s.append(w);
s.append("\\shpbottom");s.append(h);
s.append("{\\sp{\\sn shapeType}{\\sv 1}}");
s.append("{\\sp{\\sn fFilled}{\\sv 1}}");
s.append("{\\sp{\\sn fillColor}{\\sv ");
s.append(colores[cf]);
s.append("}}");
s.append("{\\sp{\\sn fLine}{\\sv 0}}");
s.append("{\\sp{\\sn fBehindDocument}{\\sv 1}}");
s.append("}{\\shprslt{ \\*\\do\\dobxcolumn\\dobypara\\dprect");
s.append("\\dpx");s.append(x);
s.append("\\dpy");s.append(y);
s.append("\\dpxsize");s.append(w);
s.append("\\dpysize");s.append(h);
s.append("\\dpfillbgcr");s.append( cols[cf*3]);
s.append("\\dpfillbgcg");s.append(cols[cf*3+1]);
s.append("\\dpfillbgcb");s.append(cols[cf*3+2]);
s.append("\\dpfillpat1");
s.append("\\dplinehollow");
s.append("}}}");
s.append(fin);}
 
/**
 * One queued item. The first constructor builds text; the second builds a rule, or for Rectangulo
 * reads its arguments as x, y, w, h and colour.
 */
class Operacion{
int tipo,js,tc,px,tt,nf,at,x,lg,cp,tp,y,w,h;String tx;
Operacion(int tipo,int js, int tc,int px,int tt,int nf,int at, byte tx[]){
this.tipo=tipo;this.js=js;this.tc=tc;this.px=px;this.tt=tt;
    this.nf=nf;this.at=at;this.tx=new String(tx);    }
Operacion(int tipo,int tp,   int nf ,int x,int lg,int cp){
if (tipo!=Rectangulo){this.tipo=tipo;this.tp=tp;this.nf=nf;this.x=x;this.lg=lg;
 this.cp=cp;return;}
this.tipo=tipo;this.x=tp;this.y=nf;this.w=x;this.h=lg;
this.cp=cp;}     }

/**
 * Settings from one DefFont call: nm the name bytes, at the style bits, cl and cf the text and
 * background colour indices, pt the size, ps a value of which only the first font's copy is used,
 * for scaling positions.
 */
class DfFont{public byte nm[];
public int np,at,cl,cf;public double pt,ps;  
DfFont(int Iv[],byte Sv[],double Dv[]){
nm=Sv;
np=Iv[0];at=Iv[1];cl=Iv[2];cf=Iv[3];
pt=Dv[0];ps=Dv[1];}      }

/**
 * Rules of the last written line, its height h in twips, and whether it had text. The accessors
 * share vh as scratch, and Rlg shortens a stored rule by one.
 */
class LinSup{Vector la=new Vector(); double h;  boolean haytexto;LinVH vh;
public void Inicia(){la=new Vector();}
public int Ltp(int p){ vh=(LinVH)la.get(p);return vh.tp;}
public int Lx(int p){ vh=(LinVH)la.get(p);return vh.x;}
public int Llg(int p){ vh=(LinVH)la.get(p);return vh.lg;}
public int Les(int p){ vh=(LinVH)la.get(p);return vh.es;}
public int Lfn(int p){ vh=(LinVH)la.get(p);return vh.fn;}
public void Rlg(int p){ vh=(LinVH)la.get(p);vh.lg--;}
public void Lin(int tp,int x,int lg,int es,int fn){ la.add(new LinVH(tp,x,lg,es,fn));}
class LinVH{int tp,x,lg,es,fn;
LinVH(int tp,int x,int lg,int es,int fn){
this.tp=tp;this.x=x;this.lg=lg;this.es=es;this.fn=fn;}}}
}

}
