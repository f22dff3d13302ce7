import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.Timer;

/**
 * A component that builds a picture from the byte stream in InfIma and shows it fitted, with
 * scroll bars or zoomed. It also prints it and keeps clickable marks over it.
 */
class IMA extends JComponent implements AdjustmentListener { // Datos y metodos de cada imagen
private static final long serialVersionUID = 1L;
public byte[] InfIma; // Información Imagen
public int LonIma; // Longitud de Información Imagen
//
private int PI; // Modo de Inserción de Imagen: 1-Grafica estadística, 2-Formato, 3-Imagen
private boolean IndEA; // Ampliación de la imagen
private boolean IndER; // Reduccion de la imagen
//
private int xd;private int yd; // Posicion Imagen para despliegue
private int wd; private int hd; // Dimension Imagen para despliegue
private int xi;private int yi; // Posicion Imagen para impresion
private int wi; private int hi; // Dimension Imagen para impresion
//
private boolean dura; // Ultra reducción (Para mantener proporcion) Despliegue
private boolean iura; // Ultra reducción Impresión
private double fd; private double fi; // Factores de conversion (Normalmente 1.0)
private AffineTransform aft; // Transformacion con factores moviendo imagen a otra posicion.
private int tpdsp; // Tipo de despliegue 0=simple,1=Barras despl.,2=Acercam.continuo,3=Acer.una vez.
private boolean Desplegar; // Indica si se despliega o imprime la imagen
//
private Rectangle r_a; // Rectangulo de la imagen para despliegue
//
public Image ImaD; // Imagen para despliegue
public Image ImaI; // Imagen para impresión
//
private GrEstad E; // Estadística
private GrFormar F; // Formato
private int ptx; // Posicion x del Formato
private int pty; // Posicion y del Formato
private GrColor color; // Colores en formato y estadística
private GrLinea linea; // Dato para formato o estadística
private int TpIma; // Indicador de tipo de imagen 3-GIF,2-PNG,otro-JPG(default)
//
private boolean ConMarcas; // Indica si la imagen se despliega con Marcas
public int TotMar; // Total de Marcas para la imagen
public Vector Marca; // Vector con las opciones
private int MarAct; // Numero de Marca Activa
//
private Font fnt; // Fuente para marca
private FontRenderContext frc; // Constante para crear fuentes
//
private Cursor[] cur; // Cursores
private int mx; private int my; // Posiciones logicas x,y del Mouse
private int msx; private int msy; // Posiciones fisicas x,y del Mouse
private boolean MImagen; // Indica si se esta en la imagen o no
private boolean MB1; private boolean MB2; // Indicadores de boton del mouse: 1 o 2.
private boolean stopm; // Indica si las funciones del Mouse son transparentes
//
private Tiempo t_et; // Tiempo para etiqueta
private Tiempo t_ma; // Tiempo de Marca
//
private VSMAR vsm; // Vector con Marcas para reportar
private VSSel vss; // Receptor de selecciones
private int tmpm; // Tiempo de Marca
private boolean miz; // Control para el acercamiento
private boolean scrv; private boolean scrh; // Barra scroll vertical y horizontal
private int tmscr=18; // Tamaño de scroll bar
private int scrx; private int scry; // Posicion de la imagen en despliegue
private JScrollBar scv; private JScrollBar sch; // Scrollbar
private Zoom[] zoom; // Clase para el acercamiento
private int maxz=21; // Maximo para el vector de zoom
private int totz; // Total de zoom
private int Par; // Porcentaje de acercamiento
private int xra; private int yra; /*Posiciones y dimensiones*/
private int wra; private int hra; /*del rectangulo de*/
private int xri; private int yri; /*despliegue en el*/
private int wri; private int hri; /*recuadro*/
//
public IMA(int LonIma,byte[] InfIma) {
// this() resets LonIma and InfIma, so the received values must be assigned after it.
this(); // Ejecuta sin parametros y luego transfiere los recibidos.
this.LonIma=LonIma;
this.InfIma=InfIma;
}// Fin: IMA
public IMA() { // Ejecuta sin informacion previa.
setLayout(null); // Area de layout indefinido
setDoubleBuffered(true); // Dos areas imagenes intercambiadas para despliegue
setOpaque(true);
stopm=false; // Mouse no bloqueado
t_et=null; // Sin sintonizador de tiempo
t_ma=null; // Sin sintonizador de tiempo
vsm=null; // Sin lectura de Marcas
vss=null; // Sin lectura de Selecciones
tmpm=0; // Controlador temporal para lectura de marcas
cur=new Cursor[2]; // 2 cursores
cur[0]=new Cursor(Cursor.DEFAULT_CURSOR); // Cursor 0: Normal
cur[1]=new Cursor(Cursor.HAND_CURSOR); // Cursor 1: Manita
LonIma=0; // La longitud de información es cero
InfIma=null; // Información de imagen es nulo
ImaD=null; ImaI=null; // Imagenes en null
E=null; F=null; // Sin estadística o formato
hd=0; wd=0; yd=0; xd=0; // Dimensiones cero para despliege
iura=false; dura=false; // Ultra reduccion para impresion y despliegue
TotMar=0; // Total de Marcas es cero
tpdsp=0; // Despliegue se hace con ajuste normal
totz=-1; // No hay zoom
Marca=new Vector(); // Vector para marcas
MarAct=-1; // No hay Marca Activa
addMouseListener(new xMouseCm()); // Controlador del mouse para botones
addMouseMotionListener(new xMouseMv()); // Controlador del mouse para movimiento
setFocusable(true); // Para El Control del Mouse en estos Botones.
color=new GrColor(); // Nueva definicion de colores
linea=new GrLinea(); // Nueva definicion de lineas para escritura
fnt=new Font("Arial",Font.PLAIN,10); // Fuente para letra en la imagen
PI=0; // Tipo de insercion de Imagen = ninguna
aft=null; // Sin afinacion para transformacion
TpIma=0; // Imagen sin definir
}// Fin: IMA
/**
 * The arguments come as image then length, the reverse of the constructor.
 */
void PonerIMA(byte[] InfIma,int LonIma) { // Recibe nueva imagen
this.InfIma=InfIma; this.LonIma=LonIma; // Copia recepción
}// Fin: PonerIMA
int LonIMA() { // Dice longitud de imagen
return LonIma;
}// Fin: LonIma
byte[] InfIMA() { // Entrega la imagen
return InfIma;
}// Fin: byte[]
/**
 * Reads InfIma from byte 10 onward as a stream of operation codes, each followed by its own
 * operands, until LonIma is reached. Desplegar must be set before the call, because it decides
 * whether the result goes to ImaD or ImaI. Numbers are stored as base-100 digits, one per byte, so
 * the two bytes 3 and 45 mean 345.
 */
public void EjecutaIMA(int wgi,int hgi,int clf,int opci) { // Ejecuta ImagenBD
//
// wgi,hgi: ancho y largo para la imagen.
// clf: Perfil (Color de fondo) de la imagen, usado cuando viene 16.
// opci: Opcion para el ajuste de colores.
//
int ApI=10; // Punto de trabajo en infima
// Marks are rebuilt on every run, so repeated calls for new sizes do not duplicate them.
TotMar=0; Marca=new Vector(); // Las marcas se vuelven a formar con cada ejecucion
int NcS=7; // numero de colores en las series.
int NcST=0; // numero de colores para los totales.
int NcE=0; // numero de colores para textos.
int NcL=0; // numero de colores de líneas.
int NcT=0; // numero de colores para el total.
double Dato=0.0; // Dato para grabar
int MarcaDato=0; // Marca del Dato
String EtiqSerie=null; // Etiqueta de la Serie
String EtiqDato=null; // Etiqueta del Dato
int ColSerie=0; // Color de Serie
int ColDato=0; // Color de Dato
int EfeDato=0; // Efecto de Dato
int EfeSerie=0; // Efecto de Serie
String Titulo=null; // Titulo
String Subtitulo=null; // Subtitulo
String LetX=null; // Descripcion eje X
String LetY=null; // Descripcion eje Y
int TipoEst=0; // Tipo de Grafico
int NcF=15; // numero de colores para fondo
boolean SigNeg=false; // Indicador de signo negativo
boolean ColFndDef=false; // Color para el Fondo Indefinido
//
while(true) { // Lectura de toda la infima
// The stream ends only on reaching LonIma. When a format was started, it is built here; a graphic
// built alone was already stored by operation 17.
if(ApI>=LonIma) { // Fin de la infima
if(F!=null) { // Formato existente
if(Desplegar) ImaD=F.Construye(); // Para el Despliegue
else ImaI=F.Construye(); // Para l a Impresión
}
return;
}// Fin: fin de la infima
// A code not listed below consumes only this byte, so any operands it has are read as the next
// codes.
int oper=InfIma[ApI++]; // Determinacion de la operacion
switch(oper) { // Identificación de la operación
//
case 10: // Inicio: Estadística
{
// Only the first start operation sets PI. A later statistics block inside a format leaves PI at 2,
// and operation 17 then inserts its graphic into the format.
if(PI==0) PI=1; // Controlador en 1ra.vez
TipoEst=InfIma[ApI++]; // Lee tipo de estadistica
int ncar=InfIma[ApI++]; // Ambiente y luego título si lo hay
if(ncar!=0) { // Tiene titulo el grafico
Titulo=new String(InfIma,ApI,ncar); ApI+=ncar; // Lee hacia adelante en el array
}// Fin: añade titulo
ncar=InfIma[ApI++]; // Ambiente y luego subtítulo si lo hay
if(ncar!=0) { // Tiene subtitulo el grafico
Subtitulo=new String(InfIma,ApI,ncar); ApI+=ncar; // Lee hacia adelante en el array
}// Fin: añade subtitulo
ncar=InfIma[ApI++]; // Ambiente y luego letra de eje X si lo hay
if(ncar!=0) { // Tiene letreros
LetX=new String(InfIma,ApI,ncar); ApI+=ncar; // Lee hacia adelante en el array
}// Fin: añade letra eje
ncar=InfIma[ApI++]; // Ambiente y luego letra de eje Y si lo hay
if(ncar!=0) { // Tiene letreros
LetY=new String(InfIma,ApI,ncar); ApI+=ncar; // Lee hacia adelante en el array
}// Fin: añade letra eje
E=new GrEstad(TipoEst,wgi,hgi,Titulo,Subtitulo,LetY,LetX,color,linea); // estadistica normalizada
continue;
}// Fin Ope.10: Estadística
//
case 11: // Medidas
{
// Operations 11 to 17 use the object created by operation 10, so operation 10 must come first. ptx
// and pty are kept for operation 17, which places the graphic at that point in the format.
ptx=InfIma[ApI++]*100+InfIma[ApI++]; pty=InfIma[ApI++]*100+InfIma[ApI++];
int w=InfIma[ApI++]*100+InfIma[ApI++]; int h=InfIma[ApI++]*100+InfIma[ApI++];
E.BMedidas(w,h); // Barra de Medidas
continue;
}// Fin Ope.11
//
case 12: // Booleanos Generales
{
int opc=InfIma[ApI++]; // Opción
switch(opc) { // Análisis de opción
case 1: E.BSeries(true); continue;
case 2: E.BSeries(false); continue;
case 3: E.BValor(true); continue;
case 4: E.BValor(false); continue;
case 5: E.BLinDoble(false); continue;
case 6: E.BLinDoble(true); continue;
case 7: E.BDim(0); continue;
case 8: E.BDim(1); continue;
case 9: E.BDim(2); continue;
case 10: E.BTiempo(true); continue;
default: continue;
}// Fin: Tipos Booleanos Generales
}// Fin Ope.12
//
case 13: // Configuración de colores
{
ColFndDef=true;
// Code 16 means the caller's background profile clf. Operations 14 and 20 make the same
// substitution.
NcF=InfIma[ApI++]; if(NcF==16) NcF=clf; // Perfil
E.BColor(NcF);
continue;
}// Fin Ope.13
//
case 14: // Configuración de colores
{
ColFndDef=true;
NcF=InfIma[ApI++]; if(NcF==16) NcF=clf; // Perfil
NcL=InfIma[ApI++]; NcS=InfIma[ApI++]; NcT=InfIma[ApI++]; // Lineas, Series, Total
NcST=InfIma[ApI++]; NcE=InfIma[ApI++]; // Sigma, Etiqueta izq.
E.BColores(NcF,NcL,NcS,NcT,NcST,NcE);
continue;
}// Fin Ope.14
//
case 15: // Atributos de la Serie
{
int ncar=InfIma[ApI++]; // Ambiente y luego etiqueta de serie si lo tiene
if(ncar!=0) { // Tiene etiqueta serie
EtiqSerie=new String(InfIma,ApI,ncar); ApI+=ncar; // Lee etiqueta
}// Fin: Posee etiqueta
ColSerie=InfIma[ApI++]; // Color de la serie si tiene
EfeSerie=InfIma[ApI++]; // Efecto de la serie si tiene
E.Serie(EtiqSerie,ColSerie,EfeSerie); // Ingresa serie
continue;
}// Fin Ope.15
//
case 16: // Colocación de Datos
{
SigNeg=false; if(InfIma[ApI++]==1) SigNeg=true; // Signo negativo
// Twelve base-100 digits: eight for the integer part and four for the fraction, which allows up to
// sixteen integer and eight decimal digits. For example, the digits 0,0,0,0,0,0,12,34,50,0,0,0
// give 1234.5.
Dato=InfIma[ApI++]*100000000000000d+InfIma[ApI++]*1000000000000d+ // Dato para la serie
InfIma[ApI++]*10000000000d+InfIma[ApI++]*100000000d+
InfIma[ApI++]*1000000d+InfIma[ApI++]*10000d+
InfIma[ApI++]*100d+InfIma[ApI++]+
InfIma[ApI++]*0.01d+InfIma[ApI++]*0.0001d+
InfIma[ApI++]*0.000001d+InfIma[ApI++]*0.00000001d;
if(SigNeg) Dato=-Dato; // Número definitivo
int ncar=InfIma[ApI++]; // Ambiente y luego etiqueta si lo hay
if(ncar!=0) { // Tiene etiqueta el dato
EtiqDato=new String(InfIma,ApI,ncar); ApI+=ncar;
}// Fin: Etiqueta
ColDato=InfIma[ApI++]; // Color del dato
EfeDato=InfIma[ApI++]; // Efecto del dato
MarcaDato=InfIma[ApI++]*100+InfIma[ApI++]; // Marca del dato
E.Dato(EtiqDato,Dato,ColDato,EfeDato,MarcaDato); // Ingresa dato a la serie.
continue;
}// Fin Ope.16
//
case 17: // Construccion
{
// Without operation 13 or 14, the background falls back to the caller's profile clf.
if(!ColFndDef) E.BColor(clf);
color.Ajusta(opci); // Ajusta colores
// When PI is 2 or 3, a format object must already exist, since the graphic is inserted into it at
// the position from operation 11.
if(PI==1) { // Insercion de grafica estadistica
if(Desplegar) ImaD=E.Construye(); // Para el Despliegue
else ImaI=E.Construye(); // Para l a Impresión
}// Fin: PI==1
else { // Insercion en formato
Image imt=E.Construye(); // Obtie imagen para insertar en el formato
F.Imagen(imt,ptx,pty); // Inserta Imagen en formato
}// Fin: PI==1
CreaMarcasGrafica(); // Crea marcas para las barras, burbujas, pie, etc.
continue;
}// Fin Ope.17
//
case 18: // Definicion de nueva combinacion de colores para la grafica
{
// Reads seven bytes in place, one index and three two-digit values, and then skips past all of
// them.
color.DefCol(InfIma[ApI],InfIma[ApI+1]*100+InfIma[ApI+2],
InfIma[ApI+3]*100+InfIma[ApI+4],InfIma[ApI+5]*100+InfIma[ApI+6]);
ApI+=7;
continue;
}// Fin Ope.18
//
case 20: // Inicio: Formato
{
if(PI==0) PI=2; // Controlador en 1ra.vez: Formato
int w=InfIma[ApI++]*100+InfIma[ApI++]; // Ancho normalizado del formato
int h=InfIma[ApI++]*100+InfIma[ApI++]; // Hauto normalizado del formato
int c=InfIma[ApI++]; if(c==16) c=clf; // Color de fondo del formato
F=new GrFormar(w,h,c,color,linea); // Imagen para esta grafica: 20
continue;
}// Fin: Ope.20.
//
case 21: // Linea en Formato
{
int x1=InfIma[ApI++]*100+InfIma[ApI++]; int y1=F.Iy(InfIma[ApI++]*100+InfIma[ApI++]); // x1,y1
int x2=InfIma[ApI++]*100+InfIma[ApI++]; int y2=F.Iy(InfIma[ApI++]*100+InfIma[ApI++]); // x2,y2
int w=InfIma[ApI++]; // Grosor
int c=InfIma[ApI++]; // Color 0-7
int e=InfIma[ApI++]; // Efecto de linea
int ce=InfIma[ApI++]; // Color
F.Linea(x1,y1,x2,y2,w,c,e,ce); // Linea
continue;
}// fin: Linea con: 21
//
case 22: // Triangulo en Formato
{
int[] xp=new int[3];
int[] yp=new int[3];
xp[0]=InfIma[ApI++]*100+InfIma[ApI++]; yp[0]=F.Iy(InfIma[ApI++]*100+InfIma[ApI++]); // x,y punta1
xp[1]=InfIma[ApI++]*100+InfIma[ApI++]; yp[1]=F.Iy(InfIma[ApI++]*100+InfIma[ApI++]); // x,y punta2
xp[2]=InfIma[ApI++]*100+InfIma[ApI++]; yp[2]=F.Iy(InfIma[ApI++]*100+InfIma[ApI++]); // x,y punta3
int cl=InfIma[ApI++]; // Color de linea
int ef=InfIma[ApI++]; // Efecto de linea
int cf=InfIma[ApI++]; // Color de interior si tuviere
int nm=InfIma[ApI++]*100+InfIma[ApI++]; // Numero de marca
F.Polygono(xp,yp,3,cl,ef,cf,false); // Triangulo
if(nm!=0) { // Crea marca de la figura
Marca.add(new MAR(nm,14,xp,yp));
TotMar++; // Una marca más
}// Fin: Marca
continue;
}// fin: Triangulo on: 22
//
case 23: // Rectangulo en Formato
{
int[] xp=new int[4];
int[] yp=new int[4];
xp[0]=InfIma[ApI++]*100+InfIma[ApI++]; yp[0]=F.Iy(InfIma[ApI++]*100+InfIma[ApI++]); // x,y punta1 sup.izq.
int w=InfIma[ApI++]*100+InfIma[ApI++]; int h=InfIma[ApI++]*100+InfIma[ApI++]; // Ancho y largo
xp[1]=xp[0]+w; yp[1]=yp[0]; // x,y punta2 sup.der.
xp[2]=xp[1]; yp[2]=yp[0]+F.Ih(h); // x,y punta3 inf.der.
xp[3]=xp[0]; yp[3]=yp[2]; // x,y punta4 inf.izq.
int cl=InfIma[ApI++]; // Color de linea
int ef=InfIma[ApI++]; // Efecto de linea
int cf=InfIma[ApI++]; // Color de interior si tuviere
int nm=InfIma[ApI++]*100+InfIma[ApI++]; // Numero de marca
F.Polygono(xp,yp,4,cl,ef,cf,true); // Rectangulo
if(nm!=0) { // Crea marca de la figura
Marca.add(new MAR(nm,12,xp,yp));
TotMar++; // Una marca más
}// Fin: Marca
continue;
}// fin: Rectangulo on: 23
//
case 24: // Circulo en Formato
case 25: // Elipse en Formato
{
int x=InfIma[ApI++]*100+InfIma[ApI++]; int y=F.Iy(InfIma[ApI++]*100+InfIma[ApI++]); // x,y centro
int r1=InfIma[ApI++]*100+InfIma[ApI++]; // Radio horizontal
// A circle carries one radius and an ellipse two, so the operand count differs between these
// codes.
int r2; if(oper==24) r2=r1; else r2=InfIma[ApI++]*100+InfIma[ApI++]; // Radio vertical
int ai=InfIma[ApI++]*100+InfIma[ApI++]; // Angulo inicial
int af=InfIma[ApI++]*100+InfIma[ApI++]; // Angulo final
int cl=InfIma[ApI++]; // Color de linea
int ef=InfIma[ApI++]; // Efecto de linea
int cf=InfIma[ApI++]; // Color de interior si tuviere
int nm=InfIma[ApI++]*100+InfIma[ApI++]; // Numero de marca
// The operands give the centre, but the arc call needs the top-left corner and the full width and
// height. A centre x of 500 with a radius of 100 becomes an x of 400 and a width of 200.
x=x-r1; y=y-r2; // Ubicación del arco
F.Arco(x,y,r1*2,r2*2,ai,af,cl,ef,cf); // Arco
if(nm!=0) { // Crea marca de la figura
Marca.add(new MAR(nm,(double)x,(double)y,(double)(r1*2),(double)(r2*2),(double)ai,(double)af)); TotMar++;
}// Fin: Marca
continue;
}// fin: Circulo y Arco on 24-25
//
case 26: // Texto en Formato
{
String s = null;
int x=InfIma[ApI++]*100+InfIma[ApI++]; int y=F.Iy(InfIma[ApI++]*100+InfIma[ApI++]); // x,y 1ra.letra izquierda
int j=InfIma[ApI++]; // Justificacion
int c=InfIma[ApI++]; // Longitud del string
if(c!=0) { // Hay texto
s=new String(InfIma,ApI,c); ApI+=c;
}// Fin: s!=null
int nf=InfIma[ApI++]; // Numero de fuente
int h=InfIma[ApI++]; // Hauto de las letras
int w=InfIma[ApI++]*100+InfIma[ApI++]; // Ancho de las letras
int cf=InfIma[ApI++]; // Color de fondo
int cl=InfIma[ApI++]; // Color de linea
int ef=InfIma[ApI++]; // Efecto de linea
int cs=InfIma[ApI++]; // color de las letras
F.Texto(x,y,j,s,nf,h,w,cf,cl,ef,cs); // Texto al formato
continue;
}// fin: Texto en: 26
//
case 27: // Inversion de Ejes en Formato
{
F.InvEje(InfIma[ApI++]); // Inversión
continue;
}// fin: Inversion de Ejes en 27
//
case 28: // Opciones en Figuras
{
int op=InfIma[ApI++]; int s1=InfIma[ApI++]; int s2=InfIma[ApI++]; // Operacion y sus dos valores
F.OpcionFiguras(op,s2,s1);
continue;
}// fin: Opciones de Figuras en 28
//
case 50: // Insercion de imagen al iniciar el programa
{
if(PI==0) PI=3; // Controlador en 1ra.vez: Imagen
TpIma=InfIma[ApI++]; // Atributo en la infima para saber el tipo de imagen
// A four-byte length as written by Val4: the bytes 0, 1, 23, 45 mean 12345 image bytes. Those
// bytes follow directly and are skipped after decoding.
int li=InfIma[ApI++]*1000000+InfIma[ApI++]*10000+InfIma[ApI++]*100+InfIma[ApI++]; // Longitud de la imagen
// The format is replaced by one holding only the decoded image, so anything built earlier in F is
// dropped.
F=new GrFormar(); // Formato virtual para insertar
Image imt=ImagenTemporal(ApI,li); ApI+=li; // Imagen temporal para insercion
F.SetGrFormar(imt,color,linea); // Pone imagen al formato
continue;
}// fin: Añade Imagen: 50
//
case 51: // Insercion de imagen en Formato
{
int to=InfIma[ApI++]; // Tipo de Color: 0 normal, 1 blanco y negro
int x=InfIma[ApI++]*100+InfIma[ApI++]; int y=InfIma[ApI++]*100+InfIma[ApI++]; // x,y
int w=InfIma[ApI++]*100+InfIma[ApI++]; int h=InfIma[ApI++]*100+InfIma[ApI++]; // Ancho y largo
int c=InfIma[ApI++]; // Color de fondo
// Black-and-white insertion always uses background code 17, whatever code was sent.
if(to==1) c=17; // Conversion de color a blanco y negro
int nm=InfIma[ApI++]*100+InfIma[ApI++]; // Numero de marca
TpIma=InfIma[ApI++]; // Atributo en la infima para saber el tipo de imagen
int li=InfIma[ApI++]*1000000+InfIma[ApI++]*10000+InfIma[ApI++]*100+InfIma[ApI++]; // Longitud de la imagen
Image imt=ImagenTemporal(ApI,li); ApI+=li; // Imagen para insercion
F.Imagen(imt,x,y,w,h,c); // Imagen dentro del formato
if(nm!=0) { // Crea marca de la figura
Marca.add(new MAR(nm,x,y,w,h)); TotMar++; // Rectangulo una marca más
}// Fin: Marca
continue;
}// fin: Añade Imagen: 51
//
case 52: // Recorte de imagen en el formato
{
int x=InfIma[ApI++]*100+InfIma[ApI++]; int y=InfIma[ApI++]*100+InfIma[ApI++]; // x,y
int w=InfIma[ApI++]*100+InfIma[ApI++]; int h=InfIma[ApI++]*100+InfIma[ApI++]; // Ancho y largo
F.CortaImagen(x,y,w,h); // Objetivo de los datos
// Marks not fully inside the cut rectangle are dropped so the hotspots match the cropped image.
EliminaMarcas(x,y,w,h); // Corta marcas en la imagen
continue;
}// fin: Corta Imagen: 52
//
case 53: // Rotacion de imagen en el formato
{
F.Rotacion(InfIma[ApI++]); // El modo de rotación
continue;
}// fin: Rotacion: 53
//
case 54: // Se omiten sus 2 bytes
{
ApI+=2;
continue;
}// fin: 54
//
case 60: // Informacion de marcas en la imagen
{
int nm=InfIma[ApI++]*100+InfIma[ApI++]; // Numero de marca
int tp=InfIma[ApI++]; // Tipo de MARCA
int tm=InfIma[ApI++]; // Tiempo para la marca
int cf=InfIma[ApI++]; // Color del foco
int cl=InfIma[ApI++]; // Color de la linea
int px=InfIma[ApI++]*100+InfIma[ApI++]; // Posición x
int py=InfIma[ApI++]*100+InfIma[ApI++]; // Posición y
Marca.add(new MAR(nm,tp,cl,cf,px,py,tm)); TotMar++;
continue;
}// fin: Marca en la 60
//
case 61: // Atributos
{
ApI+=10;
continue;
}// fin: Atributos en la 61
//
case 62: // Texto mas Opcion en la marca
{
int nm=InfIma[ApI++]*100+InfIma[ApI++]; // Numero de marca
int ncar=InfIma[ApI++]; // Longitud caracteres de la etiqueta
String s=new String(InfIma,ApI,ncar); ApI+=ncar; // Etiqueta como parte de la opcion
// The seven trailing bytes of this operation are not used here, but they must be skipped to stay
// aligned.
ApI+=7; // Valores usados del 1 al 7
PonOpcionMarca(nm,s); // Pone texto a la marca
continue;
}// fin: Texto de marca en la 62
//
case 63: // Recibe numero de marca en impresion
{
int nm=InfIma[ApI++]*100+InfIma[ApI++]; // Numero de marca
// Operations 63 and 64 act only while printing. During display their operands are still consumed.
if(Desplegar==false) F.IncluirMarca(nm,this); // Ubica el primer rectangulo dentro del formato
continue;
}// fin: Recibe marca: 63
//
case 64: // No recibe numero de marca en impresion
{
if(Desplegar==false) F.IncluirMarca(this); // Ubica el primer rectangulo dentro del formato de la imagen
continue;
}// fin: No recibe marca: 64
//
case 65: // Tit 0/1,Totales(0/100),tamaño de la etiqueta,Largo del mensaje etiqueta y la etiqueta
{
// Skips two flag bytes, then a four-byte length and that many label bytes. Nothing is drawn from
// them here.
ApI+=2; // Bytes usados
int l=InfIma[ApI++]*1000000+InfIma[ApI++]*10000+InfIma[ApI++]*100+InfIma[ApI++]; // Longitud de la etiqueta y la etiqueta
ApI+=l;
continue;
}// fin: Ubica etiqueta: 65
//
}// Fin: switch
}// Fin: while(true)
}// Fin: EjecutaIMA
/**
 * Turns li bytes of InfIma starting at ap into an image through a temporary file read back with
 * ImageIO. Returns null when the file cannot be created, written or decoded. ImageIO.read also
 * returns null when no reader accepts the data.
 */
private Image ImagenTemporal(int ap,int li) { // Crea imagen con bytes
File f;
try { // Archivo temporal para manejar cada imagen individal
switch(TpIma) { // Determina segun el tipo de imagen
// The suffix has no leading dot. ImageIO.read picks the decoder from the file contents, not from
// the name.
case 0: f=File.createTempFile("TMP","JPG"); break;
case 2: f=File.createTempFile("TMP","PNG"); break;
case 3: f=File.createTempFile("TMP","GIF"); break;
default: f=File.createTempFile("TMP","JPG");
}// Fin: switch
}// Fin: try
catch(IOException io) {return null;} // se uso con try, error no puede crear archivo temporal
FileImageOutputStream os;
try {os=new FileImageOutputStream(f);} // Para salida de datos hacia el archivo temporal
catch(IOException ioe) {return null;} // Error no puede crear stream
try {os.write(InfIma,ap,li);} // Genera archivo temporal
catch(IOException ioe) {return null;} // Error en escritura de la información
try {os.close();} // Cierra archivo temporal
catch(IOException ioe) {return null;} // Error no puede cerral archivo temporal
BufferedImage bi; // Imagen bufer
try {bi=ImageIO.read(f);} // Lee imagen desde el archivo
catch(IOException ioe) {f.delete(); return null;} // No puede leer fichero como imagen
f.delete(); // Borra archivo temporal
return bi; // Imagen
}// Fin: createImagen
public void DimIMA(int PX,int PY,int DX,int DY,boolean IndEA,boolean IndER,int IndAC,int PorAce,int CF,boolean EsVSMAR) { // Asigna Dimensiones
//
// Asigna dimensiones para despliegue.
//
// PX : Posicion X para despligue
// PY : Posicion Y para desplegie
// DX : Ancho para despliegue
// DY : Largo para despliegue
// IndEA : Indica enlarge ampliar
// IndER : Indica enlarge reducir
// IndAC : Tipo de despliegue de la imagen: 0-Normal,1-Acercamiento una vez,2-Acercamiento continuo,3-Barras de scroll
// PorAce: Porcentaje para el recuadro (en zoom)
// CF : Color de Fondo Formato: 15 o 16/17: igual a opcion
// EsVSMAR: Si esta lectura de Marcas.
//
boolean genera;
Par=PorAce;
// Translates the caller's display codes into tpdsp: 1 becomes 3 (zoom once) and 3 becomes 1
// (scroll bars), while 0 and 2 keep their value.
switch(IndAC) { // Interpreta el tipo de despliegue enviado para que sea compatible
case 0: tpdsp=0; /*Normal*/ break;
case 1: tpdsp=3; /*Acerc.*/ break;
case 2: tpdsp=2; /*Precalculado*/ break;
case 3: tpdsp=1; /*ScrollBar*/ break;
default: tpdsp=0;
}// Fin: switch para despliegue.
// The zoom stack is allocated only for the two zoom modes, and Acercamiento is reached only in
// those modes.
if(tpdsp==2 || tpdsp==3) zoom=new Zoom[maxz]; // Acercamiento solicitado
//
ConMarcas=EsVSMAR; // Marcas
this.IndEA=IndEA; this.IndER=IndER; // Enlargement
r_a=new Rectangle(PX,PY,DX,DY); // Rectangulo abstracto para la Imagen
Desplegar=true; // Desplegar la imagen
setBounds(PX,PY,DX,DY); // Area para despliegue
// The image is rebuilt only when there is no previous statistics object or the comparison asks for
// it. E is cleared first so EjecutaIMA starts a fresh one.
if(E!=null) genera=E.Compara(DX,DY,CF,0); else genera=true; // Define si se debe generar la imagen para el despliegue
if(genera) { // Debe crear o recrear la imagen en el area para despliegue
if(E!=null) E=null; // No es necesaria estadística anterior.
EjecutaIMA(DX,DY,CF,0); // Crea nuevamente la imagen con las nuevas dimensiones
}// Fin: generar
CalculaDimensiones(DX,DY); // Hauto,ancho,facilitadores y parametros de transformacion
}// Fin: DimIMA
/**
 * Sets the position, size and scale of the image inside an area of wa by ha. The results go to the
 * display fields or the print fields according to Desplegar. Printing always takes the
 * fit-or-centre path, since tpd stays 0.
 */
private void CalculaDimensiones(int wa,int ha) { // Calcula Dimensiones
//
// wa,ha : Ancho y Largo para el area de la imagen.
//
// Valores de entrada IndEA,IndER,tpdsp: campos de la clase.
//
double f; // Factor
int vw; // Se calcula si hay sobrantes => +1
int vh; // Se calcula si hay sobrantes => +1
boolean ura; // Control de ultrareducción.
int wwd,hhd,xxd,yyd,tpd=0; // Variables locales.
if(Desplegar) { // Casos para el despliegue
if(tpdsp==0) tpd=0; // Ajusta al tamaño
if(tpdsp==1) tpd=1; // Barras de Scroll
if(tpdsp==2) tpd=0; // Por zoom
if(tpdsp==3) tpd=0; // Acercamiento
}// Fin: Despliegue
//
int wgi; int hgi; if(Desplegar) {wgi=ImaD.getWidth(this); hgi=ImaD.getHeight(this);}
else {wgi=ImaI.getWidth(this); hgi=ImaI.getHeight(this);}
//
vw=wa-wgi; vh=ha-hgi; // Calculo de variacion
ura=false; // Por definicion no esta en modo de ultrareduccion.
f=1.0; yyd=0; xxd=0; hhd=0; wwd=0; // 1:1
// Scroll mode always draws at 1:1 from 0,0. Only the visible window moves.
if(tpd==1) { // Solo tiene sentido para el despliegue por barras de desplazamiento que nunca debe definir una posicion diferente a 0,0.
if(sch!=null) remove(sch); if(scv!=null) remove(scv); scrh=false; scrv=false; // Quita las barras de una medida anterior
if(vw>=0&&vh>=0) {scrv=false; scrh=false;} // No se tiene barra de scroll.
else
if(vw<0) { // Barra horizontal
scrh=true;
// Taking room for one bar shrinks the other dimension, which can make the second bar necessary
// too. With an area of 400 by 300 and an image of 500 by 290, the horizontal bar leaves a height
// of 282, so a vertical bar is added as well and the width drops to 382.
ha=ha-tmscr; vh=ha-hgi; // Descuenta la barra, resta de nuevo el tamaño de la ordenada al alto.
if(vh<0) { // Barra vertical
scrv=true;
wa=wa-tmscr; vw=wa-wgi; // Descuenta la barra, resta de nuevo el tamaño de la abscisa al ancho.
}// Fin: barra vertical
}// Fin: barra horizontal
else
if(vh<0) { // Barra vertical
scrv=true;
wa=wa-tmscr; vw=wa-wgi; // Descuenta la barra, resta de nuevo el tamaño de la abscisa al ancho.
if(vw<0) { // Barra horizontal
scrh=true;
ha=ha-tmscr; vh=ha-hgi; // Descuenta la barra, resta de nuevo el tamaño de la ordenada al alto.
}// Fin: barra horizontal
}// Fin: barra vertical
if(scrh) { // Barra Horizontal
scrx=0;
// The extent is the visible size and the maximum is the image size, so the value runs from 0 to
// wgi minus wa. That value is used directly as the scroll offset.
sch=new JScrollBar(JScrollBar.HORIZONTAL,0,wa,0,wgi);
sch.setBounds(0,ha,wa,tmscr);
sch.addAdjustmentListener(this);
add(sch);
}// Fin: barra de scroll horizontal
if(scrv) { // Barra Vertical
scry=0;
scv=new JScrollBar(JScrollBar.VERTICAL,0,ha,0,hgi);
scv.setBounds(wa,0,tmscr,ha);
scv.addAdjustmentListener(this);
add(scv);
}// Fin: barra de scroll vertical
}// Fin: caso de tpd==1
if(tpd==0) { // reduccion larga, acorte largo
// Scales to fit when reduction is allowed and the image exceeds the area in either direction, or
// when enlargement is allowed and the image is smaller in both. The smaller ratio wins: an area of
// 400 by 300 with an image of 800 by 400 gives 0.5 and 0.75, so f is 0.5, the size is 400 by 200
// and the top offset is 50. Otherwise the image keeps its size and is centred, and a negative
// half-difference places it partly outside the area.
if((IndER&&(vw<0||vh<0))||(IndEA&&vw>0&&vh>0)) { // Reduccion requiere reduccion o ampliacion para ajustar
ura=true;
if((double)wa/wgi<(double)ha/hgi) {f=(double)wa/wgi; xxd=0; wwd=wa; hhd=(int)(hgi*f); yyd=(ha-hhd)/2;} // Reduccion para ajusta ancho
else {f=(double)ha/hgi; yyd=0; hhd=ha; wwd=(int)(wgi*f); xxd=(wa-wwd)/2;} // Ajuste largo y centrado
}// Fin: (IndER&&(vw<0||vh<0))||(IndEA&&vw>0&&vh>0)
else {ura=false; xxd=vw/2; yyd=vh/2; wwd=wgi; hhd=hgi;} // La altura y ancho se mantienen, centrado izq. der.
}// Fin: reduccion larga
if(Desplegar) { // Pone valores para Despliegue.
dura=ura; xd=xxd; yd=yyd; wd=wwd; hd=hhd; fd=f; // Valores
if(xd==0&&yd==0) { // Se puede despreciar
if(fd!=1.0) { // Es diferente de 1:1
aft=new AffineTransform(); // A uso nuevo de aft
aft.setToScale(fd,fd); // Para transformacion con escala
}// Fin: fd!=1.0
else aft=null; // Sin transformacion.
}// Fin: xd==0&&yd==0
else { // No se puede despreciar.
// The translation applies after the scaling, so an image point x maps to xd plus fd times x. Marks
// are painted through this same transform. aft is null only for an unscaled image at 0,0.
aft=new AffineTransform(); // A uso nuevo de aft
aft.setToTranslation(xd,yd); // Transforma en x y y
if(fd!=1.0) { // Es diferente de 1:1
AffineTransform r=new AffineTransform(); // A uso nuevo de aft, para el escalamiento
r.setToScale(fd,fd); // Para transformacion con escala
aft.concatenate(r); // Concatena transformaciones en una sola.
}// Fin: fd!=1.0
}// Fin: else xd!=0||yd!=0
xra=xd; yra=yd; wra=wd; hra=hd; // Rectangulo
}// Fin: Despliegue
else { // Pone valores para impresión.
iura=ura; xi=xxd; yi=yyd; wi=wwd; hi=hhd; fi=f; // Valores
}// Fin: Impresion
}// Fin: CalculaDimensiones
public void paintComponent(Graphics G) { // Atiende durante el trabajo
Graphics2D g; g=(Graphics2D)G; // Grafico 2D
frc=g.getFontRenderContext(); // Transfiere este estado del renderer a las fuentes
// When fitted, the image is drawn scaled to wd by hd whatever the display mode.
if(dura) g.drawImage(ImaD,xd,yd,wd,hd,this);
else
switch (tpdsp) { // Según el tipo de despliegue
case 0: g.drawImage(ImaD,xd,yd,this); break; // Imagen
case 1: { // Imagen con barras de scroll
// The scroll offsets move the image left and up. xd and yd are zero in this mode.
g.drawImage(ImaD,xd-scrx,yd-scry,this);
if(scrv&&scrh) {
Rectangle r=getBounds(); // Area del panel
g.setColor(Color.lightGray);
// Fills the corner left free where the two bars meet.
g.fillRect(r.width-tmscr,r.height-tmscr,tmscr,tmscr);
g.setColor(Color.black);
g.drawRect(r.width-tmscr,r.height-tmscr,tmscr,tmscr);
}// Fin: existe ambas barras de scroll.
break;
}// Fin: Barra de scroll
case 2: case 3: g.drawImage(ImaD,xd,yd,wd,hd,this); break; // Por zoom
}// Fin: switch(tpdsp)
g.setFont(fnt); // Ubica la fuente
if(ConMarcas) PintaMarcas(g); // Pinta marcas
// In zoom-once mode the frame is drawn on every paint. PintaRecuadro moves it by repainting the
// old and new areas.
if(tpdsp==3) {
g.setStroke(linea.BS[2]); // Linea
g.setColor(Color.white); // Borrado rectangulo anterior
g.drawRect(xri,yri,wri,hri); // Dibuja o borra.
g.setStroke(linea.BS[0]); // Linea
}// Fin: tpdsp==3.
}// Fin: paintComponent
public void PintaRecuadro(int mmx,int mmy) { // Define,Borra Pinta recuadro
repaint(xra,yra,wra+1,hra+1); // Borra rectangulo anterior
// The frame is Par percent of the displayed size, computed in integers: with wd at 400 and Par at
// 25 it is 100 wide.
wri=(int)(double)(wd*Par/100); // Nuevo ancho
hri=(int)(double)(hd*Par/100); // Nuevo hauto
// The frame is centred on the mouse and then clamped so it never leaves the image. A mouse at xd
// plus 10 with a frame 100 wide puts the frame at xd.
xri=mmx-wri/2; yri=mmy-hri/2; // Ubicacion para recuadro centrado
if(xri<xd) xri=xd; if(yri<yd) yri=yd; // No permite menor que la ubicacion de la imagen
if(xri+wri>wd+xd) xri=wd+xd-wri; if(yri+hri>hd+yd) yri=hd+yd-hri; // No mayor que la ubicacion de ima+dimension
repaint(xri,yri,wri+1,hri+1); // Pinta nuevo rectangulo
xra=xri; yra=yri; wra=wri; hra=hri; // Genera datos de ultimo recuadro despligado.
}// Fin: PintaRectangulo
public void ImprimeIMA(Graphics2D G,double PX,double PY,int WI,int HI,int Opciones,boolean IndEA,boolean IndER,boolean imp) { // Imprime una imagen
//
// Imprime imagenes
//
// PX : Posicion horizontal
// PY : Posicion vertical
// WI : Ancho imagen para la impresion
// HI : Hauto imagen para la impresion
// Opciones: Opciones para el ajuste de colores
// imp: True = imprime (para calculo cuando False)
//
boolean genera;
Desplegar=false;
this.IndER=IndER; this.IndEA=IndEA;
// Printing always uses background code 15. With imp false, the image is only regenerated, not
// placed or drawn.
if(E!=null) genera=E.Compara(WI,HI,15,Opciones); // Imagen normal de debe aprobar sea igual al perfil de impresión
else genera=true;
if(genera) EjecutaIMA(WI,HI,15,Opciones); // normal o Alternativa (dif. a 0) para accesibilidad.
if(imp) { // Debe ubicar y/o imprimir la imagen.
CalculaDimensiones(WI,HI); // Dimensiones de la imagen para imprimir.
if(iura) G.drawImage(ImaI,(int)(PX+xi),(int)(PY+yi),wi,hi,this); // Reduccion larga
else G.drawImage(ImaI,(int)(PX+xi),(int)(PY+yi),this); // Proporcional normal
}// Fin: Impresion.x
}// Fin: ImprimeIMA
public boolean EscDiscoIMA(Temporal TEM,FileOutputStream FOS,int tipo) { // Envia al archivo respectivo la imagen
//
// TEM=>TemSErr: Mensaje de error
// FOS: Archivo de salida
// tipo: 1:JPG 3:GIF otro:PNG
//
String arc;
File f;
byte[] bf;
int mxb; // Constante y total de bytes
int r; // Bytes leidos
arc=new String(""); String exe;
// Caracteristicas
try { // Archivo temporal para manejar cada imagen individuaL JPG o GIF
switch(tipo) { // Según tipo
case 3: {f=File.createTempFile("TMP",".GIF"); exe="GIF"; break;}
case 1: {f=File.createTempFile("TMP",".JPG"); exe="JPG"; break;}
default: {f=File.createTempFile("TMP",".PNG"); exe="PNG"; break;}
}// Fin: switch
}// Fin: try archivo
catch(IOException io){TEM.TemSErr=io.toString(); return false;} // se usó con try, error no puede crear archivo temporal
arc=f.getAbsolutePath(); // Nombre desde disco con ubicación
Desplegar=true;
// Rebuilds the picture at 600 by 400 for display, independent of the panel size. This replaces
// ImaD and the marks.
EjecutaIMA(600,400,15,0); // Construye imagen nueva
//
BufferedImage imb=new BufferedImage(ImaD.getWidth(this),ImaD.getHeight(this),BufferedImage.TYPE_INT_RGB);
Graphics2D g=imb.createGraphics();
g.drawImage(ImaD,0,0,null);
//
Iterator writers=ImageIO.getImageWritersByFormatName(exe);
ImageWriter writer = (ImageWriter)writers.next();
ImageOutputStream ios;
try {
ios=ImageIO.createImageOutputStream(f);
writer.setOutput(ios);
writer.write(imb);
}// Fin: try
catch(IOException io){TEM.TemSErr=io.toString(); return false;} // se usó con try, error no puede crear archivo temporal
try {ios.close();}
catch(IOException io){TEM.TemSErr=io.toString(); return false;} // se usó con try, error no puede crear archivo temporal
f=new File(arc); f.length();
// The temporary file is copied to FOS in blocks of up to 20000 bytes and then deleted.
mxb=20000; // Maximo buffer a mandar por vez
bf=new byte[mxb]; // Buffer inicial
try { // Truncamiento de la imagen
FileInputStream fi=new FileInputStream(f);
do { // Lee en bloques de mxb(20000bytes)
r=fi.read(bf,0,mxb); // leido el buffer
if(r>0) FOS.write(bf,0,r); // Escribo al suceptor
}while(r==mxb); // Si fueron iguales seguir buscando
fi.close(); // Cierro archivo para liberar
f.delete(); // Borro el archivo temporal
return true;
}// Fin: try
catch(IOException io){TEM.TemSErr=io.toString(); return false;} // se uso con try, error al lee archivo
}// Fin: EscDiscoIMA
private int Val4(byte[] a,int v,int p) { // Entrega 4 posiciones con el valor en la infoima
// Writes v as four base-100 digits, most significant first, which is the layout EjecutaIMA reads
// for four-byte lengths. For 12345, v1 is 1 and v2 is 2345, giving the bytes 0, 1, 23, 45. Values
// must stay below 100000000 to fit.
int v1=v/10000; int v2=v%10000;
a[p++]=(byte)(v1/100); a[p++]=(byte)(v1%100);
a[p++]=(byte)(v2/100); a[p++]=(byte)(v2%100);
return 4;
}// Fin: Val4
public boolean LecDiscoIMA(Temporal TEM,FileInputStream FIS,int lon,int tp) { // Lee completamente la imagen para disco
//
// lon: Longitud
// FIS: Archivo de entrada
//
int ap; // Posicion de trabajo en la infima
// Sixteen bytes go ahead of the image data: a ten-byte header, the operation code 50, the image
// type and a four-byte length. The ten header bytes match the point where EjecutaIMA starts
// reading.
LonIma=lon+16; // Para operar Graficos, Estadisticas e Imagenes
InfIma=new byte[LonIma];
ap=0; InfIma[ap++]=1; InfIma[ap++]=1;
ap=ap+Val4(InfIma,LonIma,ap);
InfIma[ap++]=1; InfIma[ap++]=1; InfIma[ap++]=0; InfIma[ap++]=0; // ind 10 y Tipo de imagen
InfIma[ap++]=50; InfIma[ap++]=(byte)tp;
ap=ap+Val4(InfIma,lon,ap);
try {
FIS.read(InfIma,ap,lon);
return true;
}// Fin: try
catch(IOException io){TEM.TemSErr=io.toString(); return false;} // se uso con try, error no puede crear archivo temporal
}// Fin: LecDiscoIMA
private void RevMouse(int x,int y,int tp) { // Revision del Mouse
msx=x; msy=y; // Valores para acceso de consultas
MImagen=(msx>=xd&&msx<=xd+wd&&msy>=yd&&msy<=yd+hd); // indica si esta en la imagen
if(MImagen) { // Acciones segun el tipo de evento del mouse
// Converts panel coordinates to unscaled image coordinates. With xd at 0 and fd at 0.5, a mouse x
// of 100 is image x 200. The bounds test above is inclusive on both edges.
mx=(int)((msx-xd)/fd); my=(int)((msy-yd)/fd); // Posicion virtual en la imagen
// Events 2 to 5 (drag, enter, press, release) only record the position; only moves (1) and clicks
// (6) act.
switch(tp) { // Tipo de movimiento
case 1: // Movimiento normal del mouse
{
if(tpdsp==3) PintaRecuadro(msx,msy); // zooms
if(ConMarcas) RevMouseMarca(); // Control de las marcas
break;
}// Fin: 1
case 6: // Movimiento clic del mouse
{
if(tpdsp==2||tpdsp==3) Acercamiento(); // Zoom
else if(miz&&MarAct!=-1&&ConMarcas) InfoMar(true); // Info marca si hay marcas
break;
}// Fin: 6
}// Fin: switch
}// Fin: MImagen
else MB1=MB2=false; // Desactiva todo botón del mouse pulsado
}// Fin: RevMouse
//
class xMouseMv extends MouseMotionAdapter { //Nueva clase de Movimiento del mouse
public void mouseMoved(MouseEvent e) { // Esta elaborado por el usuario activado por movimientos
// The selection receiver gets coordinates relative to the parent, by adding this panel's position.
// It is served even while stopm blocks the mouse.
if(vss!=null) vss.VSSelMouse(1,getX()+e.getX(),getY()+e.getY()); // Selección.
if(stopm) return; // Marca bloqueda entonces no se atiende la función
RevMouse(e.getX(),e.getY(),1);
}// Fin: mouseMoved
public void mouseDragged(MouseEvent e) { // Esta elaborado por el usuario activado por movimientos
if(stopm) return; // Marca bloqueada la función
RevMouse(e.getX(),e.getY(),2);
}// Fin: mouseDragged
}// Fin: xMouseMv
//
class xMouseCm extends MouseAdapter { //Nueva clase de Movimiento del mouse
public void mouseExited(MouseEvent e) { // Esta elaborado por el usuario activado por clic en los botones.
if(vss!=null) vss.VSSelMouse(2,0,0); // Selección.
MImagen=false; // Indica si esta en la imagen para control del mouse en las marcas
MB1=MB2=false; // Desactiva todo botón del mouse pulsado
}// Fin: mouseExited
public void mouseEntered(MouseEvent e) { // Esta elaborado por el usuario activado por clic en los botones.
if(stopm) return; // Marca bloqueada entonces no trabaja la función
RevMouse(e.getX(),e.getY(),3);
}// Fin: mouseEntered
public void mousePressed(MouseEvent e) { // Esta elaborado por el usuario activado por clic en los botones.
if(stopm) return; // Marca bloqueada entonces no trabaja la función
if(e.getButton()==MouseEvent.BUTTON1) MB1=true; else MB2=true;
RevMouse(e.getX(),e.getY(),4);
}// Fin: mousePressed
public void mouseReleased(MouseEvent e) { // Esta elaborado por el usuario activado por clic en los botones.
if(stopm) return; // Marca bloqueada entonces no trabaja la función
if(e.getButton()==MouseEvent.BUTTON1) MB1=false; else MB2=false;
RevMouse(e.getX(),e.getY(),5);
}// Fin: mouseReleased
public void mouseClicked(MouseEvent e) { // Esta elaborado por el usuario activado por clic en los botones.
miz=(e.getButton()==MouseEvent.BUTTON1); // Boton izquierdo
// Ctrl with a non-left button copies the image. A left click goes to the selection receiver when
// one is set and then skips mark handling.
if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0 && !miz) ImaClip(); // Ctrl con clic no izquierdo copia la imagen
else { // Selección a VSSel
if(miz&&vss!=null) vss.VSSelMouse(3,getX()+e.getX(),getY()+e.getY()); // Selección.
else { // Normal
if(stopm) return; // Marca bloqueada entonces no trabaja la función
RevMouse(e.getX(),e.getY(),6);
}// Fin: else por normal.
}// Fin: else por copiar o seleccionar un CP
}// Fin: mouseClicked
}// Fin: xMouseCm
//
private void ImaClip() { // Copia la imagen al clipboard para que se pueda insertar en otro documento.
Clipboard cp=Toolkit.getDefaultToolkit().getSystemClipboard(); // Obtencion del clipboard del sistema.
// The clipboard keeps the ImaD object current at copy time. Later zoom steps assign a different
// image to ImaD.
ImageSelection is=new ImageSelection(ImaD); // Creacion del objeto transferible ImageSelection con su imagen de copia ImaD
cp.setContents(is,is); // Almacena este objeto al clipboard.
}// Fin: ImaClip
public class ImageSelection implements Transferable,ClipboardOwner { // Clase para el Transferable de imagenes
private DataFlavor[] supportedFlavors = {DataFlavor.imageFlavor}; // Asignacion de un DataFlavor de tipo Imagen
private Image picture; // Imagen a enviar
public ImageSelection(Image im) { // Creador del objeto con una imagen dentro.
picture=im; // Asignacion de la imagen
}// Fin: ImageSelection
public synchronized DataFlavor[] getTransferDataFlavors() { // Devuelve los tipos de flavors para imagenes
return supportedFlavors; // Los tipos aceptados.
}// Fin: getTransferDataFlavors
public boolean isDataFlavorSupported(DataFlavor parFlavor) { // Indica si el flavor recibido es de imagen
return parFlavor.equals(DataFlavor.imageFlavor); // Compara con el flavor de imagen.
}// Fin: isDataFlavorSupported
public synchronized Object getTransferData(DataFlavor parFlavor) throws UnsupportedFlavorException { // Devuelve Imagen.
if(parFlavor.equals(DataFlavor.imageFlavor)) return picture; // Devolucion de la imagen si el tipo es imagen
else throw new UnsupportedFlavorException(DataFlavor.imageFlavor); // Excepcion
}// Fin: getTransferData
public void lostOwnership(Clipboard parClipboard,Transferable parTransferable) { // Se usa para notificaciones al transferir.
// No usado
}// Fin: lostOwnership
}// Fin: ImageSelection
//
private void PonOpcionMarca(int nm,String et) { // Pone opcion a marca
MAR m; // Objeto MAR
// Only the first mark with this number gets the text.
for(int i=0;i<TotMar;i++) { // Lectura del vector de MAR's
m=(MAR)Marca.get(i); // Actual MAR
if(m.num==nm) {m.OpcMar(et,0,0,0,0,0); break;} // Encontrado
}// Fin: Lectura MAR
}// Fin: PonOpcionMarca
private void CreaMarcasGrafica() { // Creacion de marcas para formas para las graficas
int tp=E.Tipo(); // Obtie tipo
int i,j; // Comodines
// Graphic types 3 and 4 produce no marks. Type 1 marks are arcs and type 2 marks are polygons.
if(tp==3||tp==4) return;
int nm=0; // Numero de marca obtenido
// Both loop bounds are inclusive, so the counts are used as last indexes.
for(i=0;i<=E.NumSer();i++)
for(j=0;j<=E.NumDat(i);j++) {
nm=E.NumMar(i,j);
if(nm!=0) { // Hay que hacer la marca con su numero
switch(tp) { // Según el tipo
case 1:
Arc2D a=E.MarcaA(i,j); Marca.add(new MAR(nm,a)); TotMar++;
break;
case 2:
Polygon p=E.MarcaP(i,j); Marca.add(new MAR(nm,p)); TotMar++;
break;
}// Fin: switch(tp)
}// Fin: nm!=0
}// Fin: i,j
}// Fin: CreaMarcasGrafica
private void RevMouseMarca() { // Dice que marca realizada y toma la accion correspondiente
int i,ma; // Marca encontrada
ma=-1; // No hay marca con el puntero del mouse
for(i=0;i<TotMar;i++) {
MAR m=(MAR)Marca.get(i); // Actual MAR
// The first mark containing the point wins, so marks added earlier take precedence where they
// overlap.
if(m.MouseEnMarca(mx,my)) {ma=i; break;}
}// Fin: for
setCursor(ma!=-1?cur[1]:cur[0]); // Pone cursor
// On a change, the old label and message timer are cleared before the new ones start, so at most
// one of each runs.
if(ma!=MarAct) { // Cambio de marca activa
if(MarAct!=-1) {PintaEtiqueta((MAR)Marca.get(MarAct),false); TiempoMarca(0);} // Borra etiqueta anterior
if(ma!=-1) {PintaEtiqueta((MAR)Marca.get(ma),true); TiempoMarca(1);}// Pinta nueva etiqueta
MarAct=ma; // Ubicacion del cursor
}// Fin: ma!=MarAct
}// Fin: ReviMouseMarca
private void PintaMarcas(Graphics2D g) { // Pinta marcas al ocurrir el despliegue
MAR m; // Objeto marca
int i; // Auxiliar
for(i=0;i<TotMar;i++) { // Lectura de marcas
m=(MAR)Marca.get(i); // Actual MAR
m.Pinta(g,aft,color); // La MAR recibe el g y la aft de la imagen.
}// Fin: Lectura MAR
}// Fin: PintaMarca
private void PintaEtiqueta(MAR m,boolean pinta) { // Activa etiqueta para la marca dada
Rectangle r; // Area que debe repaint
m.pet=pinta; // Asignacion de activación o no de la marca
if(!pinta) {
if(t_et!=null) {t_et.fin(); t_et=null;} // Elimina control, si corresponde
r=m.Rec(); // Area que cubre
} else { // Con sintonizador
// The label is removed after 2000 ms unless the mouse leaves the mark first.
t_et=new Tiempo(Tiempo.TMC_EtiquetaMarca,2000); // Crea sintonizador para etiqueta de marca
r=m.Rec(xd,yd,wd,hd,fnt,frc,msx,msy); // Area que cubre
}// Fin: else por sintonizador
if(r!=null) repaint(r); // Area con Repaint
}// Fin: PintaEtiqueta
//
class Tiempo extends JComponent implements ActionListener { // Clase duracion
private static final long serialVersionUID = 1L;
Timer tm;
int tp; // Contenido la funcion
//
static final int TMC_EtiquetaMarca=1; // Tiempo de la etiqueta
static final int TMC_MensajeMarca=2; // Tiempo del mensaje comunicando la marca
//
Tiempo(int tp,int tmp) { // Crea el tiempo con su duracion
this.tp=tp; // Tipo de trabajo
// A Swing Timer repeats by default, so each action must stop its own timer. Both actions below end
// by calling fin on it.
tm=new Timer(tmp,this); // Sintonizador
tm.start(); // Inicia el sintonizador
}// Fin: Tiempo
public void fin() { // Finaliza el tiempo
tm.stop(); // Detiene el sintonizador
tm=null; // Anula el sintonizador
}// Fin: fin
public void actionPerformed(ActionEvent ae) { // Ejecuta util cada vez que ocurre el sintonizador
switch(tp) { // Contenido
case TMC_EtiquetaMarca: // Elimina la etiqueta indicada.
PintaEtiqueta((MAR)Marca.get(MarAct),false);
break;
case TMC_MensajeMarca: // Mensaje de la Marca
TiempoMarca(2);
break;
}// Fin: switch
}// Fin: actionPerformed
}// Fin: Tiempo
//
private void TiempoMarca(int tp) { // Trata al sintonizar de la marca
switch(tp) { // Tipo de solicitud
case 0: // Finaliza Sintonzación
{
if(t_ma!=null) {t_ma.fin(); t_ma=null;}
break;
}// Fin: caso 0
case 1: // Inicia Sintonzación
{
// tmpm is in seconds, and zero means no timed report.
if(tmpm==0) return; // Sin lectura de marcas
t_ma=new Tiempo(Tiempo.TMC_MensajeMarca,tmpm*1000); // Crea sintonizador de lectura
break;
}// Fin: caso 1
case 2: // Informa al final del tiempo
{
InfoMar(false);
break;
}// Fin: caso 2
}// Fin: switch(tp)
}// Fin: TiempoMarca
//
public void InicioLecSel(VSSel vss) { // Inicia lectura de selecciones
this.vss=vss;
}// Fin: InicioLecSel
public void FinLecSel() { // Finaliza lectura de selecciones
vss=null; // Marca para final de lectura de selecciones.
}// Fin: FinLecSel
public void InicioLecMarca(VSMAR vsm,int tmp) { // Inicia lectura de marcas
this.vsm=vsm; tmpm=tmp; stopm=false;
}// Fin: InicioLecMarca
public void FinLecMarca() { // Finaliza lectura de marcas
stopm=true; // Marca para final de lectura de marcas.
}// Fin: FinLecMarca
//
private void InfoMar(boolean selec) { // Informa detalles de la marca activa al VSMAR (validada por ConMarcas)
if(t_ma!=null) {t_ma.fin(); t_ma=null;} // Debe obligar controlar el clic
if(MarAct==-1) return;
// Mouse handling stays blocked after a report until InicioLecMarca clears stopm.
stopm=true; // Bloquea las consultas del mouse
MAR m=(MAR)Marca.get(MarAct);
// Posicion en el panel para la estadistica
int x=msx; int y=msy; // Posición suministrada por el mouse
// Maps the panel position to the receiver's 1-based grid of columns and rows. With a width of 800,
// 80 columns and a mouse x of 405, the column is 1 plus 40, that is 41.
double rw=(double)vsm.TotCol/r_a.width; double rh=(double)vsm.TotRen/r_a.height; // Factores de cambio por columna y renglon
x=1+(int)(x*rw); y=1+(int)(y*rh); // Posicion en cordenadas enteras para la maqueta.
vsm.NumeroMarca=m.num; // Numero de marca
vsm.ColMarca=x; vsm.RenMarca=y; // Posicion de la marca en la maqueta
vsm.SelMarca=(selec?1:0); // Accion sobre la marca 1-Seleccionado, 0-No seleccionado
VS.PonerInf(11); // Informa la marca
}// Fin: InfoMar
private void EliminaMarcas(int x,int y,int w,int h) { // Elimina marcas si es que estan fueran del rectangulo con esas dimensiones
MAR m; // Objeto MAR.
boolean fin;
//
do { // Lectura de marcas para eliminar las que no cumplen.
// Removing a mark shifts the later indexes, so the scan restarts from zero after each removal
// until a full pass removes nothing. A mark survives only when it lies entirely inside x, y, w, h.
fin=true; // Siempre entra si no encuentra nada para eliminar
for(int i=0;i<TotMar;i++) { // Controla marcas eliminadas para reinicio
m=(MAR)Marca.get(i); // Actual MAR.
if(m.px<x||m.py<y||m.px+m.ww>x+w||m.py+m.hh>y+h) {Marca.remove(i); TotMar--; fin=false; break;} // Se encontro una marca a eliminar y reiniciar
}// Fin: for.
}while(fin==false); // Repite mientras se eliminen marcas
}// Fin: EliminaMarcas
/**
 * The bar value becomes the offset subtracted when painting in scroll mode.
 */
public void adjustmentValueChanged(AdjustmentEvent ae) { // Scroll bar
if(ae.getSource()==scv) { // Scroll vertical
scry=ae.getValue();
repaint();
}// Fin: fue el scroll vertical.
if(ae.getSource()==sch) { // Scroll horizontal
scrx=ae.getValue();
repaint();
}// Fin: fue el scroll horizontal.
}// Fin: adjustmentValueChanged
private void Acercamiento() { // Trata el acercamiento
if(miz) {
// Entry 0 is built from the current image at the displayed size as the level to return to. The
// stack holds at most maxz entries: the base plus 20 zoom levels.
if(totz==-1) { // Crea el primer zoom 1:1 con todo el recuadro
zoom[0]=new Zoom(ImaD,0,0,0,wd,hd); // Es el mismo recuadro de la imagen
totz=0;
}// Fin: totz==-1
if(totz<maxz-1) { // No pase el maximo
totz++; // Proximo zoom
zoom[totz]=new Zoom(ImaD,mx,my,Par,wd,hd); // Crea porcion
ImaD=zoom[totz].im; fd=zoom[totz].f; // La imagen y el factor.
repaint(xd,yd,wd,hd); // La parte del area
}// Fin: totz<maxz
}// Fin miz
else { // MB2
if(totz>0) { // Hay acercamiento
zoom[totz].Limpia(); // Libera la imagen anterior
totz--; // Se retrocede al menor.
ImaD=zoom[totz].im; fd=zoom[totz].f; // La imagen y el factor.
repaint(xd,yd,wd,hd); // Repintado.
}// Fin: totz>0
// Stepping back to the base also releases entry 0 and sets totz to -1, so the next zoom rebuilds
// the base from the current ImaD.
if(totz==0) {zoom[totz].Limpia(); totz--;} // Para que vuelva a reiniciar
}// Fin: MB2
}// Fin: Acercamiento
}// Fin: IMA
