/*
 * Reads a mark selection on an image field. Lectura finds the type 7 field, starts the IMA's mark
 * reading and processes input. ProcesarLectura consumes InfLec from ApInfS up to ApInfE until an
 * ending code. PasaLectura then packs the result into a 10-byte reply.
 */
import java.awt.Graphics;

class VSMAR extends VS 
{
private static final long serialVersionUID = 1L;
public int NumeroMarca;
public int RenMarca;
public int ColMarca;
public int TotRen;
public int TotCol;
int SelMarca;
IMA imalec;

public VSMAR(byte[] Inf)
 {
 super(Inf);
 }
 
public void InicioLectura()
 {
 }

public void ManejoCaret(int Op)
 {

 }


public void CambioTA()
 {
 }

public void Flecha(int op)
 {
 }

public void paintComponent(Graphics g)
 {
 if(!Area.Revisada)return;
 g.setFont(Pantalla.FontPS);
 super.PintaI(g);
 super.PintaF(g);
 }

public synchronized void PintarArea()
 {
 Escribir=false;
 repaint();
 }
 
public void BorrarCampos()
 {
 for(int i=0;i<Area.Campo.length;i++)
	{
	if(Area.Campo[i].Tipo==7&&Area.Campo[i].ima!=null)
		{
		remove(Area.Campo[i].ima);
		Area.Campo[i].ima=null;
		Area.Campo[i].imae.UsosIMAE(-1);
		}
	}
 }

//Lectura
public boolean Lectura(int ncar, int nci,byte[] Inf)
 {
 VSact=this;
 requestFocus();
 IndTFT=0;
 NumeroMarca=0;
 PintarArea();
 imalec=null;
 // With several type 7 fields, the last one found is used; with none, Lectura returns false.
 for(int i=0;i<Area.Campo.length;i++)//Busca el campo para indicarselo a la IMA
	{
	if(Area.Campo[i].Tipo==7&&Area.Campo[i].ima!=null)
		{
		imalec=Area.Campo[i].ima;
		TotRen=Area.Campo[i].TR;
		TotCol=Area.Campo[i].TC;
		}
	}
 if(imalec==null)return false;
 imalec.InicioLecMarca(this,Area.TM);
 ProcesarLectura(true);
 return true;
 }

public void ProcesarLectura(boolean IndOp)
 {
 if(IndOp==false&&HayLec==false)return;
 if(IndOp==true)HayLec=true;
 int i;
 int IndFC=0;
 while(ApInfS<ApInfE)
	{
	if(Area.TL>0)Tiempo=Area.TL;
	switch(InfLec[ApInfS])
      	{
      	case 11:
       	 IndFC=8;
       	 break;
      	// Code 15 sets IndTFT to -1, which becomes 21 below.
      	case 15:
       	 IndTFT=-1;
		 imalec.FinLecMarca();
       	 break;
         default:
		 // Codes 21 to 29 end reading only when their bit in Area.BitsTF is set; code 23 checks
		 // bit 2 and gives IndTFT 3.
		 if(InfLec[ApInfS]>=21&&InfLec[ApInfS]<=29)
			{
			i=InfLec[ApInfS]-21;
			if((Area.BitsTF&(1<<i))!=0)
				{
				IndTFT=InfLec[ApInfS]-20;
				imalec.FinLecMarca();
				}
			}
         break;
     	}
    ApInfS++;
    if(IndTFT!=0||IndFC==8)break;
   	}

 // On any ending code, the reading state is cleared and Tiempo is set to -1, so later calls with
 // IndOp false return at once.
 if(IndTFT!=0||IndFC==8)
	{
	if(IndTFT<0)IndTFT=20-IndTFT;
	HayLec=false;
    VSact=null;
    Tiempo=-1;
	}
 }

public int PasaLectura(byte[] Buf)
 {
 Buf[0]=0;
 Buf[1]=10;
 Buf[2]=(byte)IndTFT;
 Buf[3]=(byte)SelMarca;
 // Each count is split into hundreds and remainder, one byte each: 1234 gives 12 and 34.
 Buf[4]=(byte)(NumeroMarca/100);
 Buf[5]=(byte)(NumeroMarca%100);
 Buf[6]=(byte)(RenMarca/100);
 Buf[7]=(byte)(RenMarca%100);
 Buf[8]=(byte)(ColMarca/100);
 Buf[9]=(byte)(ColMarca%100);
 return 10;
 }

}
