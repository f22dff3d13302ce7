/*
 * Displays a screen area of input fields and runs keyboard and mouse data entry on them, driven by
 * byte-encoded requests and answered with a byte-encoded reply. paintComponent draws everything,
 * and on first use Inicia works out the colors and the layout of the multi-column field block. A
 * read starts with Lectura, or Modificacion when editing existing values; they decode the allowed
 * field numbers, set the first, current and last field indices and call ProcesarLectura. That
 * method consumes queued key codes, edits the current field through Modificar, moves between
 * fields and stops when IndTFT becomes nonzero. PasaLectura then packs every edited, unsent field
 * into the reply, while the mouse listeners share the same indices and the HayLec flag.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class VST extends VS{
private static final long serialVersionUID = 1;
// Atributos
	private int PosCaret = 0,PosCaretM = 0;                  						// Posicion del Caret en el campo actual
	private int XCaret,YCaret;                      										// Coordenadas del caret    
	private boolean Visible;                      											// Indica si el Caret está visible
	private boolean Poner = false;                       									// Inicialmente no se pinta el Caret
	private Color ColorCaret;                              									// Color del caret
	/**
	 * Indices into Area.Campo, with -1 meaning unset; ApCsP and ApCsU bound the fields scanned for
	 * navigation and for the reply, ApCsL is the field being edited, ApCsM the clicked field, and
	 * ApCsS and ApCsE hold the return point after a click-driven jump.
	 */
	private int ApCsP,ApCsM,ApCsU,ApCsS,ApCsE,ApCsL;											// Primer , Mouse , Ultimo , Siguiente , Escape , Linea
	private boolean Insertar,IndR,MousePendiente,EsModificacion;								// Insertar , Recuperadora, Pendiente de Mov Cursor por Mouse
	/**
	 * pv stays true until Inicia has run once; hl is set when some Tipo 2 field has a Lem other
	 * than 2, and tm when the area has lines, and tm is passed to Efecto.
	 */
	private boolean pv,hl,tm;																// para inicializar
	private int ci,cf,ri,cr;																// Col ini , Col fin, row ini, cant rows
	private int c2,c3;																		// Col 2 y 3
	private Color le,ll,fl,fe,cl1,cl2;														// Color encuadrado,linea, fondo linea, texto rev, lin rev
	
	public void Flecha(int op){
		return;
	}
	
	public void CambioTA(){
		return;
	}
// Constructor
	public VST(byte[] Inf){
		super(Inf);
		ApCsP = -1;
		ApCsM = -1;
		ApCsU = -1;
		ApCsS = -1;
		ApCsE = -1;
		ApCsL = -1;
		IndR = false;
		Insertar = false;
		MousePendiente = false;
		EsModificacion = false;
		// Both listeners are added once here and act only while HayLec is set.
		addMouseListener(new RCTMouseEv());
		addMouseMotionListener(new RCTMouseEvM());
		pv = true;
		tm = false;
		c2 = c3 = -1;
		ci = cf = ri = -1; cr = 0;
		}
		
		private void Inicia(){
		// Runs once, because its final step clears pv and later paints then skip it.
		if(!pv)return;
		hl = false;
		tm = Area.Linea.length > 0;
		// Tipo 2 fields wider than one column form one block: its top-left corner and width come
		// from the first of them and its height is their count cr. One-column fields supply the
		// columns c2 and c3, and c3 is taken only if it lies to the right of c2.
		for(int i = 0;i < Area.Campo.length;++i) if(Area.Campo[i].Tipo == 2){
			if(Area.Campo[i].TC > 1){
				if(cr == 0){
					ri = Area.Campo[i].R;
					ci = Area.Campo[i].C;
					cf = Area.Campo[i].TC;
					}
				++cr;
				}else if(c2 == -1)
						c2 = Area.Campo[i].C;
					else if(c3 == -1 && Area.Campo[i].C > c2)
							c3 = Area.Campo[i].C;
			if(Area.Campo[i].Lem != 2)hl = true;
			}
		int c = Area.Color[0];								// De texto
		int r = Pantalla.TColor[0].getRed();
		int g = Pantalla.TColor[0].getGreen();
		int b = Pantalla.TColor[0].getBlue();	
		// When colors 3 and 4 are equal and below 18, the fill fe is derived from the base text
		// color. Black becomes 32,32,32; otherwise each channel at 255 drops by 32 and each other
		// nonzero channel rises by 32, so 255,128,0 becomes 223,160,0.
		if(Area.Color[3] == Area.Color[4] && Area.Color[3] < 18){	// Se completan los colores faltantes segun caracter rev
			if(r == 0 && g == 0 && b == 0){
				r = g = b = 32;
				}else{						
					if(r == 255)r -= 32; else if(r != 0)r += 32;							
					if(g == 255)g -= 32; else if(g != 0)g += 32;							
					if(b == 255)b -= 32; else if(b != 0)b += 32;							
					}
			fe = ColorS(r,g,b);
			le = Pantalla.TColorDes[c > 8 ? 2 : 17];			// Si primer plano es oscuro usa blanco, sino negro
			fl = Pantalla.TColorDes[c > 9 ? c - 8 : c + 8];		// Del opuesto
			ll = Pantalla.TColorDes[c != 2 && c != 4 && c != 5 && c != 8 && c != 9 && c != 17 ? 17 : 2];		// Si es azul,rojo,marron,gris oscuro o negro usa blanco, sino negro
			}else{
				// Otherwise the four colors come straight from entries 5, 6, 3 and 4 of
				// Area.Color.
				fe = Pantalla.TColorDes[Area.Color[5]];				// Colores de caracter reverse
				le = Pantalla.TColorDes[Area.Color[6]];				
				fl = Pantalla.TColorDes[Area.Color[3]];				
				ll = Pantalla.TColorDes[Area.Color[4]];				
				}
		// l1 and l2 pick the bevel colors cl1 and cl2, offset by 2 into TColorDes: base color 2
		// gives 8 and 15, 9 sets l2 to 8, and 10 or 17 set l2 to 7.
		int l1 = 0,l2 = 15;									// Blanco es gris claro, gris oscuro es negro
		if(Area.Color[0] == 2){
			l1 = 8; l2 = 15;
			}else if(Area.Color[0] == 9)l2 = 8;
				else if(Area.Color[0] == 10)l2 = 7;
					else if(Area.Color[0] == 17)l2 = 7;
		// The caret uses the same color as the text of fields whose Lem is not 2.
		ColorCaret = ll;
		cl1 = Pantalla.TColorDes[l1+2];
		cl2 = Pantalla.TColorDes[l2+2];
		pv = false;
		}
	
	/**
	 * Draws the static part under the input fields: the Tipo 1 labels, then the block frame and,
	 * when hl is set, the two single-column boxes.
	 */
	public void PintaI(Graphics g){
		int x,y,w,h;
		if(pv)Inicia();
		if(creafondo)Efecto(tm);									//Dibuja Rotulo y Campos
		PintaInicio(g);
		for(int i = 0;i < Area.Campo.length;++i) if(Area.Campo[i].Tipo == 1){	// Separacion
			x = MuX(Area.Campo[i].C); y = MuY(Area.Campo[i].R); w = MuX(Area.Campo[i].TC); 
			if(Area.Color[0] != Area.Color[1]){
				g.setColor(Pantalla.TColorDes[Area.Color[1]]);
				g.fillRect(x,y,w,MuY(Area.Campo[i].TR));
				}
			// When bf is set, each label gets a box 10 pixels wider on each side, with cl2 on the
			// top and left edges and cl1 on the bottom and right.
			if(bf != null){								// Hay fondo
				g.setColor(Pantalla.TColorDes[Area.Color[0]]);
				g.fillRect(x - 10,y - 1,w + 20,SAvanceY + 5);
				g.setColor(cl2);
				g.drawLine(x - 10,y - 1,x - 10 + w + 20,y - 1);	
				g.drawLine(x - 10,y - 1,x - 10,y - 1 + SAvanceY + 5);
				g.setColor(cl1);
				g.drawLine(x - 10,y - 1 + SAvanceY + 5,x - 10 + w + 20,y - 1 + SAvanceY + 5);
				g.drawLine(x - 10 + w + 20,y - 1 + SAvanceY + 5,x - 10 + w + 20,y - 1);
				}				
			g.setColor(Pantalla.TColorDes[Area.Color[2]]);						// Texto
			g.drawString(Area.Campo[i].InfA,x,y + Pantalla.DesfB);
			}
		// The block spans cf columns and cr rows from ci and ri, grown by one pixel on each side;
		// its bevel puts cl1 top-left and cl2 bottom-right, the reverse of the label boxes.
		x = MuX(ci); y = MuY(ri); h = MuY(cr); w = MuX(cf);		
		x -= 1; y -= 1; h += 2; w += 2;
		g.setColor(hl ? fl : fe);
		g.fillRect(x,y,w,h);
		g.setColor(cl1);
		g.drawLine(x,y,x + w,y);	
		g.drawLine(x,y,x,y + h);
		g.setColor(cl2);
		g.drawLine(x,y + h,x + w,y + h);
		g.drawLine(x + w,y + h,x + w,y);
		if(hl){
			// Each box at c2 and at c3 is one character advance plus 6 pixels wide and shares the
			// block's y and height.
			x = MuX(c2); w = SAvanceX;		
			x -= 1; w += 6;
			g.setColor(fe);
			g.fillRect(x,y,w,h);
			g.setColor(cl1);
			g.drawLine(x,y,x + w,y);
			g.drawLine(x,y,x,y + h);
			g.setColor(cl2);
			g.drawLine(x,y + h,x + w,y + h);
			g.drawLine(x + w,y + h,x + w,y);
			x = MuX(c3); w = SAvanceX;		
			x -= 1; w += 6;
			g.setColor(fe);
			g.fillRect(x,y,w,h);
			g.setColor(cl1);
			g.drawLine(x,y,x + w,y);
			g.drawLine(x,y,x,y + h);
			g.setColor(cl2);
			g.drawLine(x,y + h,x + w,y + h);
			g.drawLine(x + w,y + h,x + w,y);
			} 
		}
	
	public void paintComponent(Graphics g){     						// Pinta el area de texto VS
		// Nothing is painted until the area is marked Revisada.
		if(!Area.Revisada)return;
		g.setFont(Pantalla.FontPS);									// Lineas ya escritas
		PintaI(g);
		// Lem 2 fields that are wide, or drawn while hl is set, get the fe fill and le text, and
		// one-column ones are 5 pixels wider. Fields with any other Lem get an fl fill inset by
		// one pixel and ll text. A narrow Lem 2 field with hl false keeps whatever color was last
		// set.
		for(int i = 0;i < Area.Campo.length;++i) if(Area.Campo[i].Tipo == 2){	// Seleccion
			if(Area.Campo[i].Lem == 2 && (Area.Campo[i].TC > 1 || hl)){
				g.setColor(fe);
				if(Area.Campo[i].TC > 1)
					g.fillRect(MuX(Area.Campo[i].C),MuY(Area.Campo[i].R),MuX(Area.Campo[i].TC),MuY(Area.Campo[i].TR));
				else
					g.fillRect(MuX(Area.Campo[i].C),MuY(Area.Campo[i].R),MuX(Area.Campo[i].TC) + 5,MuY(Area.Campo[i].TR));
				g.setColor(le);
				}else if(Area.Campo[i].Lem != 2){
					g.setColor(fl);
					g.fillRect(MuX(Area.Campo[i].C) + 1,MuY(Area.Campo[i].R) + 1,MuX(Area.Campo[i].TC) - 2,MuY(Area.Campo[i].TR) - 2);
					g.setColor(ll);
					}
			g.drawString(Area.Campo[i].InfA,3 + MuX(Area.Campo[i].C),MuY(Area.Campo[i].R) + Pantalla.DesfB);
			}
		// Tipo 3 labels are drawn over the input fields with the same colors and 3-pixel indent as
		// the others.
		for(int i = 0;i < Area.Campo.length;++i) if(Area.Campo[i].Tipo == 3){	// Separacion
			if(Area.Color[0] != Area.Color[1]){
				g.setColor(Pantalla.TColorDes[Area.Color[1]]);
				g.fillRect(MuX(Area.Campo[i].C),MuY(Area.Campo[i].R),MuX(Area.Campo[i].TC),MuY(Area.Campo[i].TR));
				}
			g.setColor(Pantalla.TColorDes[Area.Color[2]]);
			g.drawString(Area.Campo[i].InfA,3 + MuX(Area.Campo[i].C),MuY(Area.Campo[i].R) + Pantalla.DesfB);
			}
		// The caret is a 2-pixel bar, drawn only while it is placed and in the visible phase of
		// its blink.
		if(Poner & Visible){
			g.setColor(ColorCaret);
			g.fillRect(XCaret,YCaret,2,Pantalla.DesfB - 3);
			}
		super.PintaF(g);
		}     
	                                                                                                                                      
	/**
	 * Empties the text of every Tipo 2 and Tipo 3 field and sets its CXT to 127; Tipo 1 labels
	 * keep their text.
	 */
	public void BorrarCampos(){                      	// Borra Campos de entrada
		for(int i = 0;i < Area.Campo.length;++i)
			if((Area.Campo[i].Tipo == 2 || Area.Campo[i].Tipo == 3)){
				Area.Campo[i].InfA = new String();
				Area.Campo[i].CXT = 127;
				}
		}

	/**
	 * Clears Escribir before asking for a full repaint; synchronized with ManejoCaret and
	 * ProcesarLectura on this view.
	 */
	public synchronized void PintarArea(){												// Pinta el Area
		Escribir = false;																		// Que no se actualice dos areas al mismo tiempo	
  		repaint();
		}  
	
	/**
	 * Op is a bit set handled in the order 1, 2, 4, 8: 1 toggles the blink, 2 hides and unplaces
	 * the caret, 4 recomputes its position in field ApCsL and 8 shows it. ProcesarLectura passes
	 * 14 to hide, move and show in one call. Each step repaints only the 2-pixel caret strip, and
	 * nothing happens unless a read is active.
	 */
	public synchronized void ManejoCaret(int Op){
int lon;
String SX;        
		if(!HayLec)return;																	// No hay Caret
		if(((Op)&1) != 0)																		// Parpadea Caret
			if(Poner){
				if(Visible)Visible = false; else Visible = true;
				repaint(XCaret,YCaret,2,Pantalla.DesfB - 3);
				}
		if((Op & 2) != 0)																		// Borra Caret
			if(Poner){
				Poner = false;
				Visible = false;                   
				repaint(XCaret,YCaret,2,Pantalla.DesfB - 3);	
				}	
		if((Op & 4) != 0){																		// Ubica Caret en la posicion actual del campo
			Poner = true;
			Visible = false;                   
			XCaret = MuX(Area.Campo[ApCsL].C);
			YCaret = MuY(Area.Campo[ApCsL].R) + 2;
			if(PosCaret > 0){
				// The offset is added only when bit 0 of Ind is clear, otherwise the caret stays
				// at the field start. Past the end of the text, each missing character adds one
				// space width, so PosCaret 5 in "abc" adds the width of "abc" plus two spaces.
				if((Area.Campo[ApCsL].Ind & 1) == 0){
					lon = Area.Campo[ApCsL].InfA.length();
					if(PosCaret < lon)
						SX = Area.Campo[ApCsL].InfA.substring(0,PosCaret);
					else
						SX = new String(Area.Campo[ApCsL].InfA);
					XCaret += Pantalla.FMS.stringWidth(SX);    
					if(PosCaret > lon){		
						SX = new String(" ");
						XCaret += Pantalla.FMS.stringWidth(SX) * (PosCaret - lon); 
						}
					}
				}
			}
		if(((Op) & 8) != 0)																	// Muestra Caret
			if(Poner){
				Visible = true;
				repaint(XCaret,YCaret,2,Pantalla.DesfB - 3);
				}
		}
		
	/**
	 * Prepares every field for a new read: Leido and Enviado are cleared and PonerPorLeer(true) is
	 * called on each. The timeout is disabled and the last, return and end indices go back to -1,
	 * while ApCsP and ApCsL are left for Lectura to set.
	 */
	public void InicioLectura(){																// Inicia Lectura
		int i;
		Tiempo = -1;
		ApCsU = -1;
		ApCsS = -1;
		ApCsE = -1;
		for(i = 0;i < Area.Campo.length;++i){
			Area.Campo[i].Leido = false;
			Area.Campo[i].Enviado = false;
			Area.Campo[i].PonerPorLeer(true);
			}	
		}

	/**
	 * Inf[0] is the recovery flag, and each following byte pair encodes a 1-based field number as
	 * hundreds and remainder, so bytes 1 and 23 select index 122. The first pair becomes the
	 * current field and the second the first field, so at least two pairs (ncar 5) are needed.
	 * Every listed field must exist and be Tipo 2 with Lem 1, otherwise false is returned.
	 */
	public boolean Lectura(int ind,int ncar,byte[] Inf){ 								// Espera que se teclee en el Area VST
int ApCsX = 0,i,tc,indr;
int j;

		// A nonzero ind hands the whole buffer to Modificacion, which reads its pairs from Inf[0]
		// with no flag byte.
		if(ind != 0)																				// Modo modificacion
			return(Modificacion(ncar,Inf));
		if(ncar < 5)
			return(false);
		indr = Inf[0];
		tc = (ncar - 1)/2;
		// With CXC set and no click pending, ApCsU restarts, so the last listed field becomes the
		// last one; otherwise ApCsU can only grow.
		if(!MousePendiente && Pantalla.CXC)											// Limpio Ultimo campo
			ApCsU = -1;
		for(i = 0,j = 1;i < tc;++i,j += 2){
			ApCsX = Inf[j] * 100 + Inf[j + 1] - 1;							// Pone que los tipo = 2 que puede recibir
			if(ApCsX < 0 || ApCsX >= Area.Campo.length || Area.Campo[ApCsX] == null ||	
					Area.Campo[ApCsX].Tipo != 2 || Area.Campo[ApCsX].Lem != 1)
				return(false);
			if(i == 0)
				ApCsL = ApCsX;
			if(i == 1)
				ApCsP = ApCsX;
			Area.Campo[ApCsX].PonerPorLeer(false);
			}
		if(ApCsX > ApCsU)
			ApCsU = ApCsX;
		PosCaret = 0;
		// A click recorded before this read: if it hit the new current field, the caret starts at
		// the clicked offset and the fields after the last listed one up to ApCsU also get
		// PonerPorLeer(false). ApCsS marks the current field so that the next-field move returns
		// to ApCsE.
		if(MousePendiente){													// Movio el cursor del Mouse
			if(ApCsM == ApCsL){
				PosCaret = PosCaretM;
				for(i = ApCsX + 1;i <= ApCsU;++i)
					Area.Campo[i].PonerPorLeer(false);
				}
			ApCsM = -1;
			ApCsS = ApCsL;
			MousePendiente = false;
			}			
		// Without CXC, ApCsU becomes the highest field still flagged PorLeer.
		if(!Pantalla.CXC)
			for(i = Area.Campo.length - 1;i >= 0;--i)
				if(Area.Campo[i].PorLeer){
					ApCsU = i;
					break;
					}
		Insertar = false;
		IndR = false;
		if(indr != 0)
			IndR = true;
		// Tiempo is the read timeout, where -1 disables it; Area.TL reloads it here and again on
		// every key.
		if(Area.TL > 0)                                        				// Habilita read timeout    					
			Tiempo = Area.TL;
		// VSact points at this view while the read lasts; the click handler reads fields through
		// it and ProcesarLectura clears it at the end.
		VSact = this;
		requestFocus();
		IndTFT = 0;
		EsModificacion = false;
		PintarArea(); 
		ProcesarLectura(true);
		return(true);
		}
		
	/**
	 * Uses the same pair encoding as Lectura but starting at Inf[0], again with at least two
	 * pairs, and each field must be Tipo 2 with Lem 3. Fields are flagged PorLeer directly and any
	 * pending click is dropped. EsModificacion changes how Enter, the last field and the texts "/"
	 * and "\" behave in ProcesarLectura.
	 */
	public boolean Modificacion(int ncar,byte[] Inf){                              // Modificación
int ApCsX = 0,i,tc,j;

		if(ncar < 4)
			return(false);
		tc = ncar/2;
 		for(i = 0,j = 0;i < tc;++i,j += 2){
 			ApCsX = Inf[j] * 100 + Inf[j + 1] - 1;							// Pone que los tipo = 2 que puede recibir
			if(ApCsX < 0 || ApCsX >= Area.Campo.length || Area.Campo[ApCsX] == null ||	
					Area.Campo[ApCsX].Tipo != 2 || Area.Campo[ApCsX].Lem != 3)
				return(false);
			if(i == 0)
				ApCsL = ApCsX;
			if(i == 1)
				ApCsP = ApCsX;
			Area.Campo[ApCsX].PorLeer = true;
			}
		if(ApCsX > ApCsU)
			ApCsU = ApCsX;
		PosCaret = 0;
		MousePendiente = false;
		Insertar = false;
		IndR = false;
		if(Area.TL > 0)                                        				// Habilita read timeout    					
			Tiempo = Area.TL;
		VSact = this;
		requestFocus();
		IndTFT = 0;
		EsModificacion = true;
		if(Pantalla.IF9)
			VS.AceptarF9 = true;
		PintarArea(); 
		ProcesarLectura(true);
		return(true);
		}
		
	/**
	 * Consumes key codes from InfLec[ApInfS] up to ApInfE. When the queue is empty it shows the
	 * caret and returns with HayLec still true, so a later call with IndOp false resumes the same
	 * read, while IndOp true starts one. IndFC selects a field move (1 first, 2 last, 3 previous,
	 * 4 next, 5 up, 6 down, 7 clicked field), and any nonzero IndTFT ends the loop.
	 */
	public synchronized void ProcesarLectura(boolean IndOp){        						// Procesa todo hasta que se vacía la cola teclado o se necesita otro campo
int IndFC,i,ApCsX;
char Dum = ' ';
boolean BuscarOtro;

		if(!IndOp && !HayLec)
			return;
		if(IndOp)
			HayLec = true;
		do{
			if(ApInfS >= ApInfE){
				ManejoCaret(14);
				return;
				}
			if(Area.TL > 0)
				Tiempo = Area.TL;
			IndFC = 0;
			switch(InfLec[ApInfS]){
																		// Teclas de control
				case 10:																	// Enter
					if(EsModificacion && Pantalla.CXC && !Pantalla.IF9)			// Enter en entero final => no campo siguiente sino Campo Acep/Canc
						IndTFT = 9; 
					else
						IndFC = 4;
					break;
				case 18:
					IndFC = 4;
					break;
				case 15:																	// Tecla HOME (B0)
					// HOME ends the read with -1, which is reported as 21 after the loop.
					IndTFT = -1;
					break;
				case 16:																	// Tecla END (B1)
					IndFC = 7;
					break;
				case 3:																	// Avance de cursor
					// Code 3 moves the caret left and, at offset 0, goes to the previous field
					// instead; code 4 moves right up to NC-1 and then goes to the next field.
					if(PosCaret > 0)
						--PosCaret;
					else
						IndFC = 3;
					break;
				case 4:
					if(PosCaret < Area.Campo[ApCsL].NC - 1) 
						++PosCaret;	
					else
						IndFC = 4; 
					break;
				case 8:																		// Borra el caracter anterior al cursor
					if(PosCaret == 0)
						break;
					Modificar(1,PosCaret - 1,Dum);
					--PosCaret;
					break;
				case 20:																		// Cambio de modo con insercion
					if(Insertar)
						Insertar = false;
					else
						Insertar = true;
					break;
				case 19:																		// Borra el caracter en el cursor
					Modificar(1,PosCaret,Dum);
					break;
				default:
					if(InfLec[ApInfS] >= 1 && InfLec[ApInfS] <= 6)	
						IndFC = InfLec[ApInfS];									// Control de cursor
					else if(InfLec[ApInfS] >= 21 && InfLec[ApInfS] <= 29){	// Teclas F
														// Codes 21 to 29 count only when their bit in BitsTF
														// is set, bit 0 being for 21; code 23 checks bit 2
														// and ends the read with IndTFT 3.
														i = InfLec[ApInfS] - 21;	
														if((Area.BitsTF & (1 << i)) != 0)
															IndTFT = InfLec[ApInfS] - 20;								// Devuelve 1 para F1
														}else{
													// Any other control code below 32 is ignored but
													// still consumed.
													if(InfLec[ApInfS] < 32)break;
													if(Insertar)																			// Procesa Caracter imprimibles
														Modificar(2,PosCaret,InfLec[ApInfS]);
													else
														Modificar(3,PosCaret,InfLec[ApInfS]);
													// After each typed character the whole field text is
													// compared with up to 8 CondEjec strings, stopping
													// at the first null, and an exact match ends the
													// read normally.
													for(i = 0;i < 8;++i){
														if(Area.CondEjec[i] == null)
															break;
														if(Area.Campo[ApCsL].InfA.compareTo(Area.CondEjec[i]) == 0){
															IndTFT = 9; 
															}
														}
													++PosCaret;
													// Filling position NC-1 moves on to the next field
													// automatically.
													if(PosCaret == Area.Campo[ApCsL].NC)
														IndFC = 4;
													}
					break;
				}
			// ApInfS advances for every code, including ignored ones and the one that ends the
			// read.
			++ApInfS;
			if(IndFC > 0){
				if(Area.Campo[ApCsL].InfA.compareTo("?") == 0 ||							/* ? termina la lectura */
					(!EsModificacion && Area.Campo[ApCsL].InfA.compareTo("/") == 0) ||/* / termina la lectura si no es modificacion */
					(!EsModificacion && Area.Campo[ApCsL].InfA.compareTo("\\") == 0)){	/* Idem para \ */
					IndTFT = 9;
					IndFC = 0;
					}
				PosCaret = 0;															// Supone al principio y sin modo Insercion
				Insertar = false;
				switch(IndFC){
					case 2:																	// Ultimo campo
						ApCsL = ApCsU;
						break;
					case 1:																	// Primer campo
						ApCsL = ApCsP;
						break;
					case 3:																	// Campo anterior
						// From the first field, this move either ends the read with 90 when IndR
						// is set or wraps to the last field. Otherwise it scans back for a PorLeer
						// field and stays put if none is found.
						if(ApCsL == ApCsP){
							if(IndR){														// Captura Rec
								IndTFT = 90;
								break;
								}
							ApCsL = ApCsU;
							break;
							}
						ApCsX = ApCsL;
						ApCsX--;
						while(ApCsX >= ApCsP){
							if(Area.Campo[ApCsX].PorLeer)
								break;
							ApCsX--;
							}
						if(ApCsX >= ApCsP)
							ApCsL = ApCsX;
						break;
					case 4:			 														// Campo siguiente
						// A return point left by a click (ApCsS) wins, then the last-field rules
						// apply, and only then does a forward scan look for the next PorLeer
						// field.
						if(ApCsL == ApCsS){
							ApCsS = -1;
							ApCsL = ApCsE;
							break;
							}
						if(ApCsL == ApCsU && EsModificacion){				// Al llegar al último campo en modo modificación
							ApCsL = ApCsP;
							break;
							}else if(ApCsL == ApCsU && (Pantalla.CXC || Pantalla.BLA)){	// Al llegar al último campo de la lectura
							IndTFT = 9;
							break;
							}else if(ApCsL == ApCsU && !Pantalla.CXC){	// Al llegar al último campo
								ApCsL = ApCsP;    
								break;
								}
						ApCsX = ApCsL;
						ApCsX++;
						while(ApCsX <= ApCsU){
							if(Area.Campo[ApCsX].PorLeer)
								break;
							ApCsX++;
			   				}
						if(ApCsX <= ApCsU)
							ApCsL = ApCsX;
						break;
					case 5:																	// Campo a la arriba
						if(ApCsL == ApCsP && IndR){								// Captura Rec
							IndTFT = 90;
							break;
							}
						// Scans backward from the current field, wrapping once from ApCsP to ApCsU
						// (i counts the wraps) and skipping fields that are not PorLeer. It picks
						// the first field whose columns C to C+NC-1 cover the current start
						// column, so with ColB 20 a field at C 15 with NC 10 matches. If the
						// second pass falls below ApCsP, the current field is kept.
						i = 0;
						int ColB = Area.Campo[ApCsL].C;
						BuscarOtro = true;
						ApCsX = ApCsL; 
						while(BuscarOtro){
							ApCsX--;
							if(ApCsX < ApCsP){
								if(i > 0)
									break;
								i++;
								ApCsX = ApCsU;
								}
							if(!Area.Campo[ApCsX].PorLeer)
								continue;							
							if(Area.Campo[ApCsX].C <= ColB)									// Comienza antes, luego mismo campo
								if(Area.Campo[ApCsX].C + Area.Campo[ApCsX].NC - 1 >= ColB){
									BuscarOtro = false;
									break;
								}
								else
									continue;
							}
						if(ApCsX >= ApCsP)
							ApCsL = ApCsX;
						break;
					case 6:																	// Campo a la abajo
						// Mirror of the upward search: it scans forward and wraps once from ApCsU
						// to ApCsP.
						i = 0;
						ColB = Area.Campo[ApCsL].C;
						BuscarOtro = true;
						ApCsX = ApCsL;
						while(BuscarOtro){
							ApCsX++;
							if(ApCsX > ApCsU){
								if(i > 0)
									break;
								i++;
								ApCsX = ApCsP;
								}
							if(!Area.Campo[ApCsX].PorLeer)
								continue;							
							if(Area.Campo[ApCsX].C <= ColB)									// Comienza antes, luego mismo campo
								if(Area.Campo[ApCsX].C + Area.Campo[ApCsX].NC - 1 >= ColB){
									BuscarOtro = false;
									break;
									}
								else
									continue;
							}
						if(ApCsX <= ApCsU)
							ApCsL = ApCsX;
						break;
					case 7:																	// Fin de Campo
						// With a click pending, the current field is saved in ApCsE and the read
						// ends with 90. Otherwise the caret jumps to the clicked field and offset,
						// and the click is consumed.
						if(MousePendiente){												// Supera el punto donde se hizo click
							ApCsE = ApCsL;
							ApCsL = ApCsM;
							IndTFT = 90;
							break;
							}
						ApCsL = ApCsM;
						PosCaret = PosCaretM;
						ApCsM = -1;
						break;
					}
				}
			}while(IndTFT == 0);
		// 9 means a normal end and is reported as 0; negative codes become 20 minus the code; 90
		// and function key numbers pass through unchanged.
		if(IndTFT == 9)																	// Tecla control llego ultimo caracter
			IndTFT = 0;
		if(IndTFT < 0)																		// Tecla control
			IndTFT = 20 - IndTFT;
		ManejoCaret(2);																	// Borra Caret
		Tiempo = -1;																		// Borra timeout
		HayLec = false;
		VSact = null;    
		}

	/**
	 * Op 1 deletes, 2 inserts and 3 overwrites at Pos in field ApCsL; Pos must lie in 0..NC-1,
	 * otherwise nothing changes.
	 */
	private void Modificar(int Op,int Pos,char Inf){							// Modifica Texto actual
char[] InfC;       
int LonC,i,Lon;
int LpPos,LpTC,LpTCi,LpTCf;

		LonC = Area.Campo[ApCsL].NC; 
		if(Pos < 0)return;
		if(Pos > LonC - 1)return;
		InfC = new char[LonC + 1];  
		Lon = Area.Campo[ApCsL].InfA.length();
		Area.Campo[ApCsL].InfA.getChars(0,Lon,InfC,0);
		// The pixel widths of the old text, of the prefix up to Pos and of the new text limit the
		// repaint to the strip from Pos to the wider end.
		LpTCi = Pantalla.FMS.stringWidth(Area.Campo[ApCsL].InfA);
		LpPos = LpTCi;
		if(Pos < Lon)	
			LpPos = Pantalla.FMS.stringWidth(Area.Campo[ApCsL].InfA.substring(0,Pos));
		switch(Op){
			case 1:
				// Deleting at or past the end of the text changes nothing.
				if(Pos >= Lon)break;
				for(i = Pos + 1;i < Lon;++i)InfC[i - 1] = InfC[i];
				--Lon;
				break;
			case 2:
				if(Pos < Lon){
					for(i = Lon - 1;i >= Pos;--i)
						InfC[i + 1] = InfC[i];
					// Insertion keeps the length at most NC, so a full field drops its last
					// character: with NC 4, inserting 'x' at 1 in "abcd" gives "axbc".
					if(Lon < LonC)++Lon;
					InfC[Pos] = Inf;
					break;
					}
				// Fuera del texto se comporta como reemplazo
			case 3:
				// Writing past the end pads with spaces, so 'X' at 4 in "ab" gives "ab  X".
				if(Pos > Lon - 1){
					for(i = Lon;i < Pos;++i)
						InfC[i] = ' ';
					Lon = Pos + 1;
					}
				InfC[Pos] = Inf;
				break;
			}
		Area.Campo[ApCsL].InfA = new String(InfC,0,Lon);
		LpTCf = Pantalla.FMS.stringWidth(Area.Campo[ApCsL].InfA);
		LpTC = LpTCi;
		if(LpTCf > LpTCi)LpTC = LpTCf;		
		repaint(MuX(Area.Campo[ApCsL].C) + LpPos,MuY(Area.Campo[ApCsL].R),LpTC - LpPos,MuY(Area.Campo[ApCsL].TR));
		// Every edit marks the field as read and not yet sent, so PasaLectura will include it.
		Area.Campo[ApCsL].Leido = true;
		Area.Campo[ApCsL].Enviado = false;
		}

		/**
		 * From offset 7 it writes each field in ApCsP..ApCsU that is PorLeer, Leido and not
		 * Enviado: a two-byte 1-based field number, a length byte, then the getBytes text mapped
		 * through Sisinf.ConvX. That field is then marked sent and is no longer PorLeer.
		 */
		public int PasaLectura(byte[] Buf){ 						// Actualiza Buffer de Lectura
		int ncar,j,i,k = 7,totc = 0;
		byte[] TBuf;

		for(i = ApCsP;i <= ApCsU;++i)
			if(Area.Campo[i].PorLeer && Area.Campo[i].Leido && !Area.Campo[i].Enviado){
				Area.Campo[i].PorLeer = false;
				Area.Campo[i].Enviado = true;
				Buf[k] = (byte)((i + 1) / 100);   
				Buf[k + 1] = (byte)((i + 1) % 100);   
				ncar = Area.Campo[i].InfA.getBytes().length;
				Buf[k + 2] = (byte)ncar;
				k += 3;
				TBuf = Area.Campo[i].InfA.getBytes();							
				for(j = 0;j < ncar;++j,++k){
					Buf[k] = Sisinf.ConvX(TBuf[j]);   
					}
				++totc;
				}
		// The header holds the total length k (these 7 bytes included), the current field number,
		// IndTFT and the field count. One field at index 4 holding "AB" gives k 12, header bytes 0
		// and 12, and the entry 0, 5, 2.
		Buf[0] = (byte)(k / 100);
		Buf[1] = (byte)(k % 100);
		Buf[2] = (byte)((ApCsL + 1) / 100);
		Buf[3] = (byte)((ApCsL + 1) % 100);
		Buf[4] = (byte)IndTFT;
		Buf[5] = (byte)(totc / 100);
		Buf[6] = (byte)(totc % 100);
		return(k);                                                                                                                                                      
		}


	/**
	 * While a read is active, shows TipoCursor[1] over any PorLeer field from ApCsP to ApCsU whose
	 * rectangle, edges included, contains the pointer, and TipoCursor[0] elsewhere.
	 */
	class RCTMouseEvM extends MouseMotionAdapter{       							// Captura posicion y calcula campo de movimiento de Mouse
	public void mouseMoved(MouseEvent e){
	int X,Y,x,y,i;

			if(!HayLec)return;
			x = e.getX();
			y = e.getY();        	
			for(i = ApCsP;i <= ApCsU;++i)
				if(Area.Campo[i].PorLeer){
					X = x;
					Y = y;
					X -= MuX(Area.Campo[i].C);
					Y -= MuY(Area.Campo[i].R);
					if(X >= 0 && Y >= 0)
						if(X <= MuX(Area.Campo[i].TC) && Y <= MuY(Area.Campo[i].TR)){							
							setCursor(Pantalla.TipoCursor[1]);
							return;
							}
					}
			setCursor(Pantalla.TipoCursor[0]);
			}
		}
                                                                                                                                 
	class RCTMouseEv extends MouseAdapter{       									// Captura posicion y botones del Mouse
	public void mouseExited(MouseEvent e){
			setCursor(Pantalla.TipoCursor[0]);
			}
		public void mouseClicked(MouseEvent e){
int X,Y,x,y,i,lon,l;
		String SX;

			// Ignored when no read is active or while an earlier click is still pending in ApCsM.
			if(!HayLec || ApCsM != -1)return;
			if(e.getButton() == MouseEvent.BUTTON3){									// Mouse con segundo boton => INFO
				PonerInf(10);
				return;
				}
			if(e.getButton() == MouseEvent.BUTTON1){									// Mouse con primer boton
				x = e.getX();
				y = e.getY();        	
				// A left click inside a PorLeer field of the current read whose Ind bit 0 is clear
				// is recorded in ApCsM. PosCaretM becomes the first l whose l-character prefix is
				// at least as wide as the click offset, or else the text length; with 8-pixel
				// characters, a click 5 pixels into "abc" gives 1.
				for(i = ApCsP;i <= ApCsU;++i)
					if(Area.Campo[i].PorLeer && ((Area.Campo[i].Ind & 1) == 0)){	// Busca nuevo campo de acuerdo al cursor
						X = x;
						Y = y;
						X -= MuX(Area.Campo[i].C);
						Y -= MuY(Area.Campo[i].R);
						if(X >= 0 && Y >= 0)
							if(X <= MuX(Area.Campo[i].TC) && Y <= MuY(Area.Campo[i].TR)){							
								ApCsM = i;
								// Reads through VS.VSact, which Lectura and Modificacion set to
								// this view during a read.
								lon = VS.VSact.Area.Campo[ApCsM].InfA.length();
								PosCaretM = lon;
								for(l = 0;l < lon;++l){
									SX = VS.VSact.Area.Campo[ApCsM].InfA.substring(0,l);
									if(X <= Pantalla.FMS.stringWidth(SX)){
										PosCaretM = l;
										break;
										}
									}
								PonerInf(16);
								return;
								}
						}
				// With IndR set, a click on a Tipo 2 Lem 1 field before ApCsP is also accepted and
				// sets MousePendiente, which the END move and the next Lectura then act on.
				if(!IndR)return;
				for(i = 0;i < ApCsP;++i){												// Busca campo Rec
					if(Area.Campo[i].Tipo != 2)continue;
					if(Area.Campo[i].Lem != 1)continue;
					X = x;
					Y = y;
					X -= MuX(Area.Campo[i].C);
					Y -= MuY(Area.Campo[i].R);
					if(X >= 0 && Y >= 0)
						if(X <= MuX(Area.Campo[i].TC) && Y <= MuY(Area.Campo[i].TR)){							
							ApCsM = i;
							lon = VS.VSact.Area.Campo[ApCsM].InfA.length();
							PosCaretM = lon;
							for(l = 0;l < lon;++l){
								SX = VS.VSact.Area.Campo[ApCsM].InfA.substring(0,l);
								if(X <= Pantalla.FMS.stringWidth(SX)){
									PosCaretM = l;
									break;
									}
								}
							MousePendiente = true;
							PonerInf(16);
							return;
							}
					}				
				}
			}           
		}
	}
