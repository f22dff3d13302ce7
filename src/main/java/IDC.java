import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.util.HashMap;
import java.util.Map;

// INICIO DC CLASE

class IDC{

/**
 * Offsets into InfImp where each page's instruction stream starts, indexed by page number in
 * Pasar; the byte at each offset must be opcode 1.
 */
public int[] ApPag;
/**
 * Page instruction stream: each opcode byte is followed by its own operands, and decimal values
 * are packed three bytes at a time for PasaXY.
 */
public byte[] InfImp;
public int TotPag;
public int TotIma;
public IMA[] Ima;
/**
 * Ten font slots; opcodes 3 and 6 index them directly with the slot number read from the stream.
 */
public FontSisinf[] FS;
/**
 * Fonts need a Graphics2D to be defined, so they are built on the first paint and not in the
 * constructor.
 */
private boolean FSDef;
/**
 * Slots 0-15 hold the fixed palette, slots 20 and up hold the colours passed in TCRGB, and slots
 * 16-19 stay null.
 */
public Color[] TColor;
/**
 * Colours for lines and fills; depending on Opciones they equal TColor, are all TColor[0], or are
 * greyscale.
 */
public Color[] TColorL;
public String Nombre;				// Nombre Documento Cmp
public int OpCPF;					// Orden Creación del CPF
public int Copias;
public int Orientacion;
public int Papel;
public int PapelAncho;
public int PapelAlto;
public int MargenAlto;
public int MargenAncho;
public int Opciones;
public int Marco;
public int CI;
	
/**
 * The three arrays are read by the same index; for example, index 7 gives (192,192,192) and index
 * 12 gives (255,0,0).
 */
public final int Rojo[]  = {0,0,0,0, 128,128,128, 192,128,0,0,0, 255,255,255,255 };
public final int Verde[] = {0,0,128,128, 0,0,128, 192,128,0,255,255, 0,0,255,255 };
public final int Azul[]  = {0,128,0,128, 0,128,0, 192,128,255,0,255, 0,255,0,255 };
		
/**
 * Reads the fixed header from Buf, copies the chosen images, filters pages, builds both colour
 * tables and loads font records from InfF.
 */
public IDC(byte[] Buf, byte[] InfF, int[] ApPag, boolean[]SeImp, int TotPag, int[] NumIMAE, int TotIma, byte[] InfImp, Pantalla PAN, Color[] TCRGB){
int i,j,k;

Nombre=new String(Buf,1,6);		// Nombre Documento Cmp
OpCPF=Buf[7];			// Orden Creación del CPF
Copias=Buf[8];
Orientacion=Buf[16];
Papel=Buf[17];
// PasaXY packs three header bytes, then dividing by 100 drops the two fractional digits; bytes
// 21,59,0 give 215900, which becomes 2159.
PapelAncho=PasaXY(Buf,18)/100;
PapelAlto=PasaXY(Buf,21)/100;
MargenAncho=PasaXY(Buf,24)/100;
MargenAlto=PasaXY(Buf,27)/100;
Opciones=Buf[30];
Marco=Buf[31];
CI=Buf[32];

this.InfImp=InfImp;
this.TotIma=TotIma;
Ima=new IMA[TotIma];
// NumIMAE[i] selects which screen image in PAN.Vima becomes local image i, the index opcode 9
// uses.
for (i=0; i<TotIma; i++)
	Ima[i]=new IMA(PAN.Vima[NumIMAE[i]].LonIMAE(),PAN.Vima[NumIMAE[i]].InfIMAE());
	
//Acomoda las páginas en caso de que se requiera introducir los espacios en blanco
//Verifica tanto las opciones de Parametrización como las opciones de edición
if((Opciones&0x20)!=0){
    // With bit 0x20 set, only pages whose SeImp flag is true are kept, in order. For example,
    // SeImp {true,false,true} keeps offsets 0 and 2 and TotPag becomes 2, while the array keeps
    // its original length.
    this.ApPag=new int[TotPag];
    
    for(i=0,j=0;j<TotPag;j++){
        if(SeImp[j]!=false){
            this.ApPag[i]=ApPag[j];
            i++;
        }
    }
    this.TotPag=i;
}else{
    this.ApPag=ApPag;
    this.TotPag=TotPag;
}
	
TColor=new Color[40];
for (i=0; i<16; i++)
	TColor[i]=new Color(Rojo[i],Verde[i],Azul[i]);

// TCRGB entry i is stored in slot 20+i.
if(TCRGB!=null)
    for (i=0; i<TCRGB.length; i++)
        TColor[i+20]=TCRGB[i];

TColorL=new Color[40];

// With none of bits 1-3 set, line colours are the same as text colours.
if((Opciones&0xe)==0){
    for (i=0; i<16; i++)
	TColorL[i]=TColor[i];
    
    if(TCRGB!=null)
    for (i=0; i<TCRGB.length; i++)
        TColorL[i+20]=TCRGB[i];
}

// Bit 1 turns every line colour into TColor[0], including the null slots 16-19 when TCRGB is
// given.
if((Opciones&2)!=0){
    for (i=0; i<(TCRGB==null?16:(20+TCRGB.length)); i++)
	TColorL[i]=TColor[0];
}

// This block runs after the bit-1 block, so when both bits are set the grey values overwrite slots
// 0-15 and 20 and up. Each grey is the plain average of the channels; for example, (255,0,0) gives
// 85.
if((Opciones&0xc)!=0){
	int r;
	 
	for (i=0; i<16; i++){
    	r=(Rojo[i]+Verde[i]+Azul[i])/3;
		TColorL[i]=new Color(r,r,r);
                }
        if(TCRGB!=null)
            for (i=0; i<TCRGB.length; i++){
                r=(TColor[i+20].getRed()+TColor[i+20].getGreen()+TColor[i+20].getBlue())/3;
                TColorL[i+20]=new Color(r,r,r);
            }

	}

// Every slot gets an object first, so slots not named by any record still exist but stay
// undefined.
FS=new FontSisinf[10];
for (i=0; i<10; i++)
	FS[i]=new FontSisinf();
	
// Buf[33] is the record count; each InfF record is 51 bytes and its first byte names the target
// slot.
for (i=0,j=0; i<Buf[33]; i++, j+=51){
	k=InfF[j];
	FS[k].PasaInfFont(InfF,j);
	}
FSDef=false;	// FONT'S NO DEFINIDOS

}

// Combina un dato de tres posiciones en un solo valor (a*10000 + b*100 + c)
private int PasaXY(byte[] Inf, int Pos){
	// Weights the three bytes as decimal digit pairs: {1,2,3} gives 10203. The bytes are signed,
	// so a value above 127 counts as negative.
	return (Inf[Pos]*10000+Inf[Pos+1]*100+Inf[Pos+2]);
}

// Define los fonts una sola vez, antes de pintar
private void DefinirFS(Graphics2D g2d){
int i;
// The flag makes repeated paints reuse fonts that are already defined.
if(!FSDef){
    for (i=0; i<10; i++)
        FS[i].DefinirFont(g2d,TColor,Opciones);
    FSDef=true;
    }
}

// Dibuja el marco de la página y devuelve el avance vertical
public double Marco(Graphics2D g2d, int Alto, int Ancho){
double FAAlto,FAAncho,AvanceY=0.0;

// Bit 0 of Opciones enables the frame; without it nothing is drawn, fonts stay undefined and the
// advance is 0.
if((Opciones&1)==0)
    return AvanceY;

DefinirFS(g2d);
g2d.setPaint(FS[0].ColorLetra);

// Style 0 insets the frame by half a font-0 cell and returns the cell height; styles 1-3 use fixed
// insets. Any other value draws nothing and returns 0.
if(Marco==0){
    FAAlto=FS[0].PuntosY; FAAncho=FS[0].PuntosX;
    Rectangle2D.Double marco=new Rectangle2D.Double(FAAncho/2,FAAlto/2,Ancho-FAAncho,Alto-FAAlto);
    g2d.draw(marco);
    
    AvanceY=FAAlto;
    }
    
if(Marco==1){
    Rectangle2D.Double marco=new Rectangle2D.Double(2,2,Ancho-4,Alto-4);
    g2d.draw(marco);
    
    AvanceY=5;
    }
    
if(Marco==2){
    Rectangle2D.Double marco=new Rectangle2D.Double(2,2,Ancho-5,Alto-5);
    g2d.setStroke(new BasicStroke(2.0f));
    g2d.draw(marco);
    g2d.setStroke(new BasicStroke());
    
    AvanceY=6;
    }
    
if(Marco==3){
    Rectangle2D.Double marco1=new Rectangle2D.Double(2,2,Ancho-4,Alto-4);
    Rectangle2D.Double marco2=new Rectangle2D.Double(4,4,Ancho-8,Alto-8);
    g2d.draw(marco1);
    g2d.draw(marco2);
    
    AvanceY=7;
    }

// Resets the paint so later drawing does not inherit the frame colour.
g2d.setPaint(TColor[0]);

return AvanceY;
}
   
/**
 * Interprets one page's opcodes and returns 0 on success. It returns 1 if the page does not start
 * with opcode 1, 2 for an undefined font, 3 or 4 for a bad alignment, 5 for a bad image index and
 * 6 for an unknown opcode. AvanceY is the vertical origin added to text and line positions.
 */
public int Pasar(Graphics2D g2d, PageFormat pageFormat, int pag, double AvanceY){
int Oper;
int FANumero;
double FAAlto,FAAncho,FABase;
double xL,yL,wL,hL;
double PosX,PosY;
double ProxXT,ProxYT;
double DescFM;
boolean UsarPos;		// Usar la posición del texto o continuar desde la posición anterior
Font FontActual;
TextLayout TL;
boolean Excede;
float dp;
float ft[]=new float[2];

int NumIma,WDima,HDima,NumBla,NumFM;
boolean IndEA, IndER, PonerSY, Ejec;

// Tabla de conversión de caracteres (código origen, código destino)
int TabDC[]={0xA0,0xE1,0x82,0xE9,0xA1,0xED,0xA2,0xF3,0xA3,0xFA,0xA4,0xF1,0xA5,0xD1};
int ApI;
double LonMaxX;
int OpT, OpX, OpY, ncar, est, Atributo, TipL, ColL;

BasicStroke SNor, SDel, SPun;
Map MA;

DefinirFS(g2d);

// Dash pattern of 2 on and 3 off, used for dotted lines in SPun.
ft[0]=2.0f; ft[1]=3.0f; dp=0.0f;

SNor=new BasicStroke();

SDel=new BasicStroke(0.75f);

SPun=new BasicStroke(0.5f, SNor.getEndCap(), SNor.getLineJoin(), 
		10.0f, ft, dp);

PosX=0; PosY=0; ProxXT=0.0; ProxYT=0.0; DescFM=0.0;
FAAlto=0.0; FAAncho=0.0; FABase=0.0;
LonMaxX=0;
FANumero=0;
FontActual=FS[0].InfF; UsarPos=true;

boolean HayAtr=false;
Atributo=0;
NumBla=0;

PonerSY=true;

FontRenderContext frc = g2d.getFontRenderContext();
MA=new HashMap();

// When printing, the frame is drawn here from the page's imageable size, and the caller's AvanceY
// is replaced by the frame's advance.
if(pageFormat!=null && (Opciones&1)!=0){
    g2d.setPaint(FS[0].ColorLetra);
    
    if(Marco==0){
        FAAlto=FS[0].PuntosY; FAAncho=FS[0].PuntosX;
        Rectangle2D.Double marco=new Rectangle2D.Double(FAAncho/2,FAAlto/2,pageFormat.getImageableWidth()-FAAncho,pageFormat.getImageableHeight()-FAAlto);
        AvanceY=FAAlto;
        
        g2d.draw(marco);
    }
    
    if(Marco==1){
        Rectangle2D.Double marco=new Rectangle2D.Double(2,2,pageFormat.getImageableWidth()-4,pageFormat.getImageableHeight()-4);
        AvanceY=5;
        g2d.draw(marco);
    }
    
    if(Marco==2){
        Rectangle2D.Double marco=new Rectangle2D.Double(2,2,pageFormat.getImageableWidth()-5,pageFormat.getImageableHeight()-5);
        AvanceY=6;
        g2d.setStroke(new BasicStroke(2.0f));
        g2d.draw(marco);
        g2d.setStroke(new BasicStroke());
    }
    
    if(Marco==3){
        Rectangle2D.Double marco1=new Rectangle2D.Double(2,2,pageFormat.getImageableWidth()-4,pageFormat.getImageableHeight()-4);
        Rectangle2D.Double marco2=new Rectangle2D.Double(4,4,pageFormat.getImageableWidth()-8,pageFormat.getImageableHeight()-8);
        AvanceY=7;
        g2d.draw(marco1);
        g2d.draw(marco2);
    }

    g2d.setPaint(TColor[0]);
}

// Opcode 2 ends the loop; running past the page's end depends on that terminator.
ApI=ApPag[pag];

if(InfImp[ApI]!=1)
return 1;
ApI++;
Ejec=true;

while (Ejec){
	Oper=InfImp[ApI]; ApI++;

	switch (Oper){
		case 2: Ejec=false; break;
		case 3:
			// Opcode 3 switches font; its colour, cell size and baseline stay in effect for the
			// following texts.
			FANumero=InfImp[ApI]; ApI++;
			if (FS[FANumero].Definido==false)
				return 2;
			FontActual=FS[FANumero].InfF;
			g2d.setPaint(FS[FANumero].ColorLetra);
			FAAlto=FS[FANumero].PuntosY; FAAncho=FS[FANumero].PuntosX;
			FABase=FS[FANumero].Base;
			break;
		case 4:
			// Attribute bits are 1 for bold, 2 for underline and 4 for italic. HayAtr is cleared
			// once a layout uses them, so they apply to the next text only.
			Atributo=InfImp[ApI]; ApI++;
			HayAtr=true;
			break;
		case 5:
			// Opcode 8 clears UsarPos, so the next text continues from the current X instead of
			// reading its own. The bytes are still skipped either way.
			if(UsarPos) PosX=PasaXY(InfImp,ApI)/100.0;
			UsarPos=true;
			ApI+=3;
			// The low six bits split into alignments: 0x13 (19) gives OpX 3, centred, and OpY 1,
			// middle.
			OpT=InfImp[ApI]&0x3f; ApI++;
			OpX=OpT%16;
			OpY=OpT/16;
			ncar=InfImp[ApI]; ApI++;
			String Texto=new String(InfImp,ApI,ncar);

                        // Each pair in TabDC maps a low byte to a new value while keeping the high
                        // byte; for example, 0xA4 becomes 0xF1.
                        if(ParmSis.SacarUTF16()){
                            char[] chars=new char[Texto.length()];
                            int len=chars.length;
                            Texto.getChars(0,len,chars,0);
                            
                            for(int pos=0; pos<len; pos++){
                                for(int x=0; x<TabDC.length; x+=2){
                                    if((chars[pos]&0xFF)==TabDC[x]){
                                        chars[pos]=(char)((chars[pos]&0xFF00)+TabDC[x+1]);
                                    }
                                }
                            }
                            
                            Texto=new String(chars);
                        }

			if (OpX==4)
                        {// trim para justificar
                         NumBla=0;
                         // Counts the leading spaces in the raw bytes before the trim removes
                         // them, so justification can shift the start by that many cells.
                         for(int cuantos=ApI; cuantos<ApI+ncar && InfImp[cuantos]==32; cuantos++){
                           NumBla++; 
                         }
                         
                         Texto=Texto.trim();
                        }
			ApI+=ncar;
			// ApI has already moved past the text, so skipping here keeps the stream aligned; the
			// width limit is still used up.
			if (Texto.length()==0){		// Solo blancos: no hay que pintar
				LonMaxX=0;
				break;
			}

			Excede=true;
			TL=null;

			// When opcode 10 set a limit, the last character is dropped and the layout rebuilt
			// until the text fits or one character remains; justified text is never cut.
			while(Excede){
				if (HayAtr){
					est=FontActual.getStyle();
					if (est==Font.PLAIN)
						if((Atributo&5)!=0)
							est=Font.PLAIN;
					if ((Atributo&1)!=0)
						est|=Font.BOLD;
					if ((Atributo&4)!=0)
						est|=Font.ITALIC;
					Font F1=FontActual.deriveFont(est);
					
					MA.clear();
					MA.put(TextAttribute.FONT,F1);
					if ((Atributo&2)!=0)
						MA.put(TextAttribute.UNDERLINE,TextAttribute.UNDERLINE_ON);
					
					TL=new TextLayout(Texto,MA,frc);
					HayAtr=false;
					}
				else
					TL=new TextLayout(Texto,FontActual,frc);

				ProxXT=TL.getAdvance();
				
				Excede=false;
				if((LonMaxX>0)&&(ProxXT>LonMaxX)&&(ncar>1) &&(OpX!=4)){
					Excede=true;
					ncar--;
					Texto=Texto.substring(0,ncar);
				}
			}

            // PosX is the anchor: right alignment subtracts the full advance and centring
            // subtracts half, while case 5 ignores PosX and centres on PapelAncho.
            switch (OpX){
                case 0:		// Izquierda
                case 2:		// Normal
                	break;
                case 1:		// Derecha
                	PosX-=ProxXT;
                	break;
                case 3:		// Centrada
                	PosX-=ProxXT/2;
                	break;
                case 4:		// Justificada
                	// ncar still counts the blanks that were trimmed. For example, with ncar 10, a
                	// cell 6 wide and 2 leading blanks, the width of 60 becomes a start shifted by
                	// 12 and a width of 48.
                	float LonTJ=(float)(ncar*FAAncho);
                	if(LonMaxX>0)
                		LonTJ=(float)LonMaxX;
                	if(NumBla>0)
                	{
                		PosX+=NumBla*FAAncho;
                		LonTJ-=NumBla*FAAncho;
                	}
                	TL=TL.getJustifiedLayout(LonTJ);
                	break;
                case 5:	PosX=(PapelAncho-ProxXT)/2.0; break;	// Centrada en el papel
                default : return 3;
            }

			// ProxYT and DescFM come from opcode 6. For a middle alignment with AvanceY 10, ProxYT
			// 20, FAAlto 12 and FABase 9, the baseline is 10+4+9=23.
			switch (OpY){
				case 0:		// Arriba
					PosY=AvanceY+FABase;
					break;
				case 1:		// Centrado
					PosY=AvanceY+(ProxYT-FAAlto)/2.0+FABase;
					break;
				case 2:		// Inferior
					PosY=AvanceY+ProxYT-DescFM;
					break;
				default:	return 4;
			}

			if(FS[FANumero].ColorFondo!=null){
				g2d.setBackground(FS[FANumero].ColorFondo);
				// The fill starts at the cell top, the baseline minus FABase, and spans the text
				// advance by the font height.
				g2d.clearRect((int)PosX, (int)(float)(PosY-FABase), (int)ProxXT,(int)FAAlto);
			}
				
			TL.draw(g2d, (float)PosX, (float)PosY);
			TL=null; Texto=null;
                        
                        // Clearing the limit makes it apply to one text only; advancing PosX lets
                        // a following opcode 8 continue the line.
                        LonMaxX=0;
			PosX+=ProxXT;

			break;
		case 6:
			// Opcode 6 sets the row height and the font whose descent aligns bottom-placed text.
			ProxYT=PasaXY(InfImp,ApI)/100.0; ApI+=3;
			NumFM=InfImp[ApI]; ApI++;
			DescFM=FS[NumFM].Desc;
			break;
		case 7:
			AvanceY+=PasaXY(InfImp,ApI)/100.0; ApI+=3;
			break;
		case 8:
			// Adds one space width of the current font.
			UsarPos=false;
			TL=new TextLayout(" ",FontActual,frc);
			PosX+=TL.getAdvance();
			TL=null;
			break;
		case 9:
			// The two-byte values are base 100, so bytes 1,5 give image 105. A Y of 0 means the
			// current AvanceY; any other Y is used as given, without the offset.
			NumIma=InfImp[ApI]*100+InfImp[ApI+1];
			ApI+=2;
			if((NumIma<0)||(NumIma>=TotIma)) return 5;
			WDima=InfImp[ApI]*100+InfImp[ApI+1]; ApI+=2;
			HDima=InfImp[ApI]*100+InfImp[ApI+1]; ApI+=2;
			PosX=PasaXY(InfImp,ApI)/100.0; ApI+=3;
			PosY=PasaXY(InfImp,ApI)/100.0; ApI+=3;
			if(PosY==0)
				PosY=AvanceY;
			IndEA=false;
			IndER=false;
			if((InfImp[ApI]&1)!=0) IndEA=true;
			if((InfImp[ApI]&2)!=0) IndER=true;
			ApI++;
			Ima[NumIma].ImprimeIMA(g2d,PosX,PosY,WDima,HDima,Opciones,IndEA,IndER,true);
			break;
		case 10:	// Longitud máxima del siguiente texto, en caracteres del font 0
			// The limit is in font-0 cells; 20 cells 6 points wide allow 120 points.
			LonMaxX=InfImp[ApI]*FS[0].PuntosX;
			ApI++;
			break;
		case 12:	// 0C
            // Opcode 12 has four operand bytes that are skipped.
            ApI+=4;
 			break;
		case 20:	// 14 (01-03) 93347F 93347F L9
		case 23:	// 17 (01-03) 93347F 93347F L9
		case 24:	// 18 (04-06) 93347F 93347F L9
		case 27:	// 1B (04-06) 93347F 93347F L9
			// Opcodes 20 and 23 pack type and colour as two nibbles, while 24 and 27 use 2 bits
			// for type and 6 for colour, reaching TColorL slots up to 63. Type 1 draws dotted and
			// any other type thin solid.
			if ((Oper==20)||(Oper==23)){
				TipL=(byte)(InfImp[ApI]>>4); ColL=(byte)(InfImp[ApI]&0xf); ApI++;
				}
			else{
				TipL=(byte)(InfImp[ApI]>>6); ColL=(byte)(InfImp[ApI]&0x3f); ApI++;
				}
			xL=PasaXY(InfImp,ApI)/100.0;  ApI+=3;
			yL=PasaXY(InfImp,ApI)/100.0;  ApI+=3;
			wL=PasaXY(InfImp,ApI)/100.0;  ApI+=3;
			// Line Y is relative to the current vertical origin, like text.
			yL+=AvanceY;
			g2d.setPaint(TColorL[ColL]);
			g2d.setStroke((TipL==1)?SPun:SDel);
			g2d.drawLine((int)xL, (int)yL, (int)(xL+wL), (int)yL);
			// Restores the default stroke so the next line type starts from it.
			g2d.setStroke(SNor);
			break;
		case 21:	// 15 (01-03) 93347F 93347F L9
		case 25:	// 19 (04-06) 93347F 93347F L9
			// Same operand layout as the horizontal lines, except the third value is a height.
			if (Oper==21){
				TipL=(byte)(InfImp[ApI]>>4); ColL=(byte)(InfImp[ApI]&0xf); ApI++;
				}
			else{
				TipL=(byte)(InfImp[ApI]>>6); ColL=(byte)(InfImp[ApI]&0x3f); ApI++;
				}
			xL=PasaXY(InfImp,ApI)/100.0;  ApI+=3;
			yL=PasaXY(InfImp,ApI)/100.0;  ApI+=3;
			hL=PasaXY(InfImp,ApI)/100.0;  ApI+=3;
			yL+=AvanceY;

			g2d.setPaint(TColorL[ColL]);
			g2d.setStroke((TipL==1)?SPun:SDel);
			g2d.drawLine((int)xL, (int)yL, (int)xL, (int)(yL+hL));
			g2d.setStroke(SNor);
			break;
		case 22:	// 16 (01-02) 93347F 93347F 93347F 93347F
			ColL=InfImp[ApI]; ApI++;
			xL=PasaXY(InfImp,ApI)/100.0;  ApI+=3;
			wL=PasaXY(InfImp,ApI)/100.0;  ApI+=3;
			yL=PasaXY(InfImp,ApI)/100.0;  ApI+=3;
			hL=PasaXY(InfImp,ApI)/100.0;  ApI+=3;
			// Fills are skipped for colour 15 and when bit 1 of Opciones forces a single line
			// colour. The +1 covers the right and bottom edge pixels.
			if ((ColL!=15)&&((Opciones&2)==0)){
				yL+=AvanceY;
				g2d.setBackground(TColorL[ColL]);
				g2d.clearRect((int)xL, (int)yL, (int)wL+1, (int)hL+1);
				}
			break;
		default:
			return 6;
		}
	}
return 0;
}

/**
 * Drops the image references; TotIma keeps its value.
 */
public void FinIDC(){
	for (int i=0; i<TotIma; i++)
		Ima[i]=null;
	Ima=null;
}
}
// TERMINO DC CLASE
